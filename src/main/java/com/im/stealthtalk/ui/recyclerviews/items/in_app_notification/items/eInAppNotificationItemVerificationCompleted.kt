/*
 * Describes the result of a verification. The type and outcome are given at construction, the text
 * is built from the type's state label plus a localized success or failure word, and the icon is
 * picked by verification type.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.ui.utils.eUtilsContact

class eInAppNotificationItemVerificationCompleted : eInAppNotificationRecyclerItem
{
    // Declared nullable, but the only constructor always assigns a non-null value, so the later
    // non-null assertion holds.
    private var verificationType : eVerificationType? = null
    private var verificationSuccess = false

    constructor(_verificationType: eVerificationType, _verificationSuccess: Boolean) : super(R.id.inapp_notification_verification_completed)
    {
        verificationType = _verificationType
        verificationSuccess = _verificationSuccess
    }

    // The format yields the state label, a space, then the localized "success" or "fail" word, and
    // keeps a trailing space. For example, a successful check gives "<label> <success word> ".
    override fun NotificationText(): String =
        java.lang.String.format(
            "%s %s ",
            eUtilsContact.StateToString(verificationType!!, true),
            eLocalizationControl.Get(if (verificationSuccess) "success" else "fail")
        )

    override fun ImageResourceId(): Int
    {
        // BY_QR and IN_PERSON share the person icon, BY_CALL gets the call icon, and any other
        // type falls back to the not-trusted stroked icon.
        return when (verificationType)
        {
            eVerificationType.BY_QR, eVerificationType.IN_PERSON -> R.drawable.verification_state_auth_person
            eVerificationType.BY_CALL                            -> R.drawable.verification_state_auth_call
            else -> R.drawable.verification_state_stroked_not_trusted
        }
    }

    override fun BackgroundColorResourceId(): Int = R.color.notification_background_common

    override fun NotificationTextColor(): Int = R.color.primary_text

}
