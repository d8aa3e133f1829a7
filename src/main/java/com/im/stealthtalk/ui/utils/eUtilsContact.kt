/*
 * Turns contact verification state, authorization flags and address book property data into
 * drawable or color resource ids and localization token keys for the contact screens, and rewrites
 * phone number prefixes. The verification methods pick an icon or token from the verification
 * type, and the authorization flag picks the variant. GetPropertyTitleLczToken passes a property's
 * group to one private mapper per group, which turns the numeric type into a token key; callers
 * then resolve that key with eLocalizationControl.Get. Nothing is stored between calls, so the
 * methods can be called in any order.
 */
package com.im.stealthtalk.ui.utils

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType

/**
 * Static Utilities For display Contacts on gui
 */
object eUtilsContact {

    // <editor-fold desc="------------ VERIFICATION STATE ICON AND TEXT ------------">

    /**
     * Get verification icon resource id by the given verification type.
     */
    @JvmStatic
    fun VerificationStateIcon(_verificationType: eVerificationType, isAuthorized: Boolean): Int {
        // This when has no else branch, so a new eVerificationType value will not compile until it
        // is mapped here. NOT_VERIFIED gets the stroked icon, and BY_CALL, IN_PERSON and BY_QR
        // share the call icon.
        return when (_verificationType) {
            eVerificationType.NOT_VERIFIED -> R.drawable.verification_state_stroked_not_trusted
            eVerificationType.BY_CALL, eVerificationType.IN_PERSON, eVerificationType.BY_QR -> R.drawable.verification_state_auth_call
        }
    }

    /**
     * Get verification state string by eUserState#verificationState.
     */
    @JvmStatic
    fun StateToString(_verificationType: eVerificationType, isAuthorized: Boolean): String {
        // Every enum value must be covered here as well, since the when is used as a value without
        // an else branch.
        val tokenID: String = when (_verificationType) {
            // NOT_VERIFIED maps to one token whatever the authorization flag is.
            eVerificationType.NOT_VERIFIED -> "verification_state_not_verified_not_authorized"
            eVerificationType.BY_CALL -> {
                when {
                    isAuthorized -> "verification_state_verified_by_call_authorized"
                    else -> "verification_state_verified_by_call_not_authorized"
                }
            }
            // IN_PERSON and BY_QR share the "by person" tokens; for example, BY_QR with
            // isAuthorized = true gives "verification_state_verified_by_person_authorized".
            eVerificationType.IN_PERSON, eVerificationType.BY_QR -> {
                when {
                    isAuthorized -> "verification_state_verified_by_person_authorized"
                    else -> "verification_state_verified_by_person_not_authorized"
                }
            }
        }
        // The token key is turned into display text here, so the strings above are keys and not
        // shown text.
        return eLocalizationControl.Get(tokenID)
    }

    /**
     * Method convert verification type & authorization flag into small authorization state icon id.
     * Returns transparent color id when no icon is shown.
     */
    @JvmStatic
    fun AuthorizationStateIconSmall(_verificationType: eVerificationType, isAuthorized: Boolean): Int {
        // An icon is shown only when the flag is true and the type is not BY_QR: BY_CALL with true
        // gives ic_authorization, and BY_CALL with false gives transparent. The result can be a
        // color id or a drawable id, so the caller must accept either kind of resource.
        return when (_verificationType) {
            eVerificationType.NOT_VERIFIED -> when (isAuthorized) {
                false -> R.color.transparent
                true -> R.drawable.ic_authorization
            }
            eVerificationType.BY_CALL -> when (isAuthorized) {
                false -> R.color.transparent
                true -> R.drawable.ic_authorization
            }
            eVerificationType.IN_PERSON -> when (isAuthorized) {
                false -> R.color.transparent
                true -> R.drawable.ic_authorization
            }
            // BY_QR is transparent even when the flag is true.
            eVerificationType.BY_QR -> R.color.transparent
        }
    }

    /**
     * Method convert verification type & authorization flag into big authorization state icon id.
     * Returns transparent color id when no icon is shown.
     */
    @JvmStatic
    fun AuthorizationStateIconBig(_verificationType: eVerificationType, isAuthorized: Boolean): Int {
        // The choices are the same as for the small icon: ic_authorization only for an authorized
        // NOT_VERIFIED, BY_CALL or IN_PERSON, and transparent otherwise.
        return when (_verificationType) {
            eVerificationType.NOT_VERIFIED -> when (isAuthorized) {
                false -> R.color.transparent
                true -> R.drawable.ic_authorization
            }
            eVerificationType.BY_CALL -> when (isAuthorized) {
                false -> R.color.transparent
                true -> R.drawable.ic_authorization
            }
            eVerificationType.IN_PERSON -> when (isAuthorized) {
                false -> R.color.transparent
                true -> R.drawable.ic_authorization
            }
            // BY_QR gives transparent whatever the flag is.
            eVerificationType.BY_QR -> R.color.transparent
        }
    }

    // </editor-fold desc="------------ VERIFICATION STATE ICON AND TEXT ------------">

    // <editor-fold desc="------------ PHONE NUMBER UTILITIES ------------">

    @JvmStatic
    fun PhoneNumberFormat(number: String?): String? {
        // convert 00XXX to +XXX
        var result = number
        // A null or empty number is returned unchanged. The length check keeps a bare "00" as it
        // is; "00123456" becomes "+123456", while "0123" and "+123" pass through unchanged.
        if (!number.isNullOrEmpty() && number.length > 2 && result!!.startsWith("00", true)) {
            result = "+" + result.substring(2)
        }
        // The result is null only when the input was null.
        return result
    }

    // </editor-fold desc="------------ PHONE NUMBER UTILITIES ------------">

    // <editor-fold desc="------------ FILL CONTACT INFO ------------">

    /**
     * Method return resource icon id for the given eABPropertyGroupType
     * How to use:
     * ....
     * PropertyIcon.setImageResource(eUtilsContact.GetPropertyIconRes(_group));
     * ....
     */
    @JvmStatic
    fun GetPropertyIconRes(_type: eABPropertyGroupType): Int = when (_type) {
        // Each listed group has its own icon, and any other group gives 0, which is not a resource
        // id.
        eABPropertyGroupType.DCPT_PHONE -> R.drawable.user_info_call
        eABPropertyGroupType.DCPT_EMAIL -> R.drawable.user_info_email
        eABPropertyGroupType.DCPT_IM -> R.drawable.user_info_im
        eABPropertyGroupType.DCPT_ADDRESS -> R.drawable.user_info_address
        eABPropertyGroupType.DCPT_WEBSITE -> R.drawable.user_info_website
        eABPropertyGroupType.DCPT_SIP -> R.drawable.user_info_sip
        eABPropertyGroupType.DCPT_RELATIONS -> R.drawable.user_info_relations
        eABPropertyGroupType.DCPT_NOTE -> R.drawable.user_info_note
        eABPropertyGroupType.DCPT_ORGANISATION -> R.drawable.user_info_organization
        eABPropertyGroupType.DCPT_EVENT -> R.drawable.user_info_event
        else -> 0
    }

    /**
     * Localized Contact Zone language ID
     * How to use:
     * ....
     * PropertyTitle.setText(eLocalizationControl.Get(eUtilsContact.GetPropertyTitleLczToken(_propertyRecord)));
     * ....
     */
    @JvmStatic
    fun GetPropertyTitleLczToken(_property: eABRecordProperty): String? =
        GetPropertyTitleLczToken(_property.group, _property.key, _property.keyName)

    /**
     * Return language ID for the given params:
     * How to use:
     * ....
     * PropertyTitle.setText(eLocalizationControl.Get(eUtilsContact.GetPropertyTitleLczToken(_group,_key, _keyName)));
     * ....
     */
    @JvmStatic
    fun GetPropertyTitleLczToken(_group: eABPropertyGroupType, type: Int, keyName: String?): String? {
        // When a custom label applies, some mappers return keyName itself in place of a token key.
        // The address, event, organisation, relations, SIP and website mappers return null for
        // unknown types. Groups not listed give an empty string.
        return when (_group) {
            eABPropertyGroupType.DCPT_PHONE -> ContactPhoneTypeToText(type, keyName)
            eABPropertyGroupType.DCPT_EMAIL -> ContactEmailTypeToText(type, keyName)
            eABPropertyGroupType.DCPT_IM -> ContactImTypeToText(type, keyName)
            eABPropertyGroupType.DCPT_ADDRESS -> ContactAddressToText(type, keyName)
            eABPropertyGroupType.DCPT_WEBSITE -> ContactWebsiteToText(type, keyName)
            eABPropertyGroupType.DCPT_SIP -> ContactSIPToText(type, keyName)
            eABPropertyGroupType.DCPT_RELATIONS -> ContactRelationsToText(type, keyName)
            // Notes have no subtypes, so one fixed token is used.
            eABPropertyGroupType.DCPT_NOTE -> "acontact_info_notes"
            eABPropertyGroupType.DCPT_ORGANISATION -> ContactOrganisationToText(type, keyName)
            eABPropertyGroupType.DCPT_EVENT -> ContactEventToText(type, keyName)
            else -> ""
        }
    }

    /**
     * Type 0 gives the custom keyName, types 1 to 3 give home, work and other, and any other type
     * gives null.
     */
    @JvmStatic
    private fun ContactAddressToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName
            1 -> "acontact_info_address_type_home"
            2 -> "acontact_info_address_type_work"
            3 -> "acontact_info_address_type_other"
            else -> null
        }
    }

    /**
     * Home starts at type 2 here, not 1. Type 1 gives keyName, or "email" when keyName is null,
     * and unknown types also give "email", so the result is never null.
     */
    @JvmStatic
    private fun ContactEmailTypeToText(type: Int, keyName: String?): String? {
        return when (type) {
            1 -> keyName ?: "email"
            2 -> "acontact_info_email_type_home"
            3 -> "acontact_info_email_type_work"
            4 -> "acontact_info_email_type_other"
            5 -> "acontact_info_email_type_mobile"
            else -> "email"
        }
    }

    /**
     * The order is anniversary 1, other 2, birthday 3; 0 gives keyName, and any other type gives
     * null.
     */
    @JvmStatic
    private fun ContactEventToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName
            1 -> "acontact_info_event_type_anniversary"
            2 -> "acontact_info_event_type_other"
            3 -> "acontact_info_event_type_birthday"
            else -> null
        }
    }

    /**
     * Only types 1 to 3 have tokens. Every other type, including 0, falls back to keyName, which
     * may be null.
     */
    @JvmStatic
    private fun ContactImTypeToText(type: Int, keyName: String?): String? {
        return when (type) {
            1 -> "acontact_info_im_type_home"
            2 -> "acontact_info_im_type_work"
            3 -> "acontact_info_im_type_other"
            else -> keyName
        }
    }

    /**
     * Type 0 gives keyName, 1 gives work, 2 gives other, and any other type gives null.
     */
    @JvmStatic
    private fun ContactOrganisationToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName
            1 -> "acontact_info_organisation_type_work"
            2 -> "acontact_info_organisation_type_other"
            else -> null
        }
    }

    /**
     * Type 0 gives keyName, or "phone" when keyName is null. Types 1 to 21 each have a token, and
     * anything else gives "phone", so the result is never null.
     */
    @JvmStatic
    private fun ContactPhoneTypeToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName ?: "phone"
            1 -> "acontact_info_phone_type_home"
            2 -> "acontact_info_phone_type_mobile"
            3 -> "acontact_info_phone_type_work"
            4 -> "acontact_info_phone_type_fax_work"
            5 -> "acontact_info_phone_type_fax_home"
            6 -> "acontact_info_phone_type_pager"
            7 -> "acontact_info_phone_type_other"
            8 -> "acontact_info_phone_type_callback"
            9 -> "acontact_info_phone_type_car"
            10 -> "acontact_info_phone_type_company_main"
            11 -> "acontact_info_phone_type_isdn"
            12 -> "acontact_info_phone_type_main"
            13 -> "acontact_info_phone_type_fax_other"
            14 -> "acontact_info_phone_type_radio"
            15 -> "acontact_info_phone_type_telex"
            16 -> "acontact_info_phone_type_tty_ttd"
            17 -> "acontact_info_phone_type_modile_work"
            18 -> "acontact_info_phone_type_pager_work"
            19 -> "acontact_info_phone_type_assistant"
            20 -> "acontact_info_phone_type_mms"
            21 -> "acontact_info_phone_type_registered"
            else -> "phone"
        }
    }

    /**
     * Type 0 gives keyName, types 1 to 14 give the relation tokens in the listed order, and any
     * other type gives null.
     */
    @JvmStatic
    private fun ContactRelationsToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName
            1 -> "acontact_info_relation_type_assistant"
            2 -> "acontact_info_relation_type_brother"
            3 -> "acontact_info_relation_type_child"
            4 -> "acontact_info_relation_type_domestic_partner"
            5 -> "acontact_info_relation_type_father"
            6 -> "acontact_info_relation_type_friend"
            7 -> "acontact_info_relation_type_manager"
            8 -> "acontact_info_relation_type_mother"
            9 -> "acontact_info_relation_type_parent"
            10 -> "acontact_info_relation_type_partner"
            11 -> "acontact_info_relation_type_referred_by"
            12 -> "acontact_info_relation_type_relative"
            13 -> "acontact_info_relation_type_sister"
            14 -> "acontact_info_relation_type_spouse"
            else -> null
        }
    }

    /**
     * The numbering is the same as for addresses: 0 gives keyName, 1 to 3 give home, work and
     * other, and anything else gives null.
     */
    @JvmStatic
    private fun ContactSIPToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName
            1 -> "acontact_info_sip_type_home"
            2 -> "acontact_info_sip_type_work"
            3 -> "acontact_info_sip_type_other"
            else -> null
        }
    }

    /**
     * Type 0 gives keyName, types 1 to 7 give homepage through other, and any other type gives
     * null.
     */
    @JvmStatic
    private fun ContactWebsiteToText(type: Int, keyName: String?): String? {
        return when (type) {
            0 -> keyName
            1 -> "acontact_info_website_type_homepage"
            2 -> "acontact_info_website_type_blog"
            3 -> "acontact_info_website_type_profile"
            4 -> "acontact_info_website_type_home"
            5 -> "acontact_info_website_type_work"
            6 -> "acontact_info_website_type_ftp"
            7 -> "acontact_info_website_type_other"
            else -> null
        }
    }

    // </editor-fold desc="------------ FILL CONTACT INFO ------------">
}
