/*
 * Shows a partner's three verification levels (not verified, by call, in person) and lets the user
 * start call or in-person verification. The partner uid comes from an intent extra set by a Start
 * helper, or from saved state after recreation. It is handed to the view model, whose record
 * updates redraw the three level views; a missing or non-partner record closes the screen. A
 * fragment result listener cancels a pending verification when the authorize dialog is declined. A
 * restriction observer shows a blocked or restricted dialog. The level views are bound in
 * OnCreateView, before OnViewCreated and later callbacks use them.
 */
package com.im.stealthtalk.ui.activities.verification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.custom_elements.eVerificationLevel
import com.im.stealthtalk.ui.custom_elements.eVerificationLevelNotVerified
import com.im.stealthtalk.ui.custom_elements.eVerificationLevelPersonal
import com.im.stealthtalk.ui.custom_elements.eVerificationLevelVoice
import com.im.stealthtalk.ui.view_models.verification.eViewModelCallABRecordVerification

class aVerification : eActivity<eViewModelCallABRecordVerification>(
    eViewModelCallABRecordVerification::class.java
){
    companion object {

        @JvmStatic
        fun Start( _context: Context, _partnerUid: Int)
        {
            val intent = Intent(_context, aVerification::class.java)
            intent.putExtra( "KEY_PARTNER_UID", _partnerUid )
            _context.startActivity( intent )
        }

        /**
         * Returns without starting anything when the fragment has no context, as when it is not
         * attached; otherwise launches through the fragment.
         */
        @JvmStatic
        fun Start( _fragment: Fragment, _partnerUid: Int)
        {
            val context = _fragment.context ?: return

            val intent = Intent(context, aVerification::class.java)
            intent.putExtra( "KEY_PARTNER_UID", _partnerUid )
            _fragment.startActivity( intent )
        }

    }

    /**
     * Stays -1 when neither saved state nor the intent carries a uid, and that -1 is still passed
     * to SetABRecord.
     */
    private var partnerUid: Int = -1

    /**
     * These three lateinit views are assigned in OnCreateView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var levelNotTrust: eVerificationLevel
    private lateinit var levelVoiceView: eVerificationLevel
    private lateinit var levelPersonView: eVerificationLevel

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View?
    {
        FeaturesAdd( 258 )

        val view = _layoutInflater.inflate(
            R.layout.activity_verification,
            _container,
            false
        )

        levelNotTrust = view.findViewById( R.id.verification_not_verified )
        levelVoiceView = view.findViewById( R.id.verification_voice )
        levelPersonView = view.findViewById( R.id.verification_person )

        // Tied to this activity's lifecycle. Only a negative answer whose id is
        // alert_dialog_authorize cancels the verification start; positive answers and results from
        // other dialogs are ignored.
        supportFragmentManager.setFragmentResultListener(
            "bundle_extra_dialog_result_key", this
        ) { _, _bundle ->

            val id: Int = _bundle.getInt( "bundle_extra_dialog_result_id" )
            val result = _bundle.getString( "bundle_extra_dialog_result" )

            if( "bundle_extra_dialog_result_negative" == result )
            {
                if( R.id.alert_dialog_authorize == id )
                {
                    GetViewModel().VerificationStartCancel()
                }
            }
        }

        return view
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated( _savedInstanceState, _contentView )

        // Saved state wins over the intent, so after recreation the uid written in
        // onSaveInstanceState is used. A fresh launch with uid 42 reads 42 from the extra; without
        // the extra, either source gives -1.
        partnerUid =  if( null != _savedInstanceState )
            _savedInstanceState.getInt( "KEY_PARTNER_UID", -1 )
        else
            intent.getIntExtra( "KEY_PARTNER_UID", -1 )

        GetViewModel().SetABRecord( partnerUid )

        GetViewModel().ObserveRecord(
            this
        ) { OnPartnerUpdate( it ) }

        GetViewModel().ObserveActionRestricted(
            this
        ) { OnUserActionRestricted( it!! ) }

        levelVoiceView.SetVerifyButtonListener {
            GetViewModel().VerifyCallStart()
        }

        levelPersonView.SetVerifyButtonListener {
            GetViewModel().VerifyInPersonStart()
        }
    }

    override fun onSaveInstanceState(_outState: Bundle)
    {
        super.onSaveInstanceState(_outState)

        // Stored under the same key the intent uses, so OnViewCreated reads it back the same way
        // on recreation.
        _outState.putInt( "KEY_PARTNER_UID", partnerUid )
    }

    /**
     * For the current verification type, enables the matching level and disables the other two.
     * The not-verified level never shows as authorized, and the in-person verify button is shown
     * in all three cases. Any other type leaves the views untouched, while a null or non-partner
     * record closes the activity.
     */
    private fun OnPartnerUpdate(_record: eABRecord?)
    {
        if( ( null != _record ) &&
            _record.IsPartner()
        ) {

            when ( _record.VerificationType() )
            {
                // Example: for a partner verified in person, only the person level is enabled and
                // the voice verify button is hidden.
                eVerificationType.IN_PERSON ->
                {
                    levelNotTrust.Update(
                        _fullName = _record.FullName(),
                        _enabled = false,
                        _authorized = false
                    )

                    levelVoiceView.Update(
                        _fullName = _record.FullName(),
                        _enabled = false,
                        _authorized = _record.IsAuthorized()
                    )

                    levelPersonView.Update(
                        _fullName = _record.FullName(),
                        _enabled = true,
                        _authorized = _record.IsAuthorized()
                    )

                    levelVoiceView.VerifyButtonShow( false )
                    levelPersonView.VerifyButtonShow( true )
                }

                eVerificationType.BY_CALL ->
                {
                    levelNotTrust.Update(
                        _fullName = _record.FullName(),
                        _enabled = false,
                        _authorized = false
                    )

                    levelVoiceView.Update(
                        _fullName = _record.FullName(),
                        _enabled = true,
                        _authorized = _record.IsAuthorized()
                    )

                    levelPersonView.Update(
                        _fullName = _record.FullName(),
                        _enabled = false,
                        _authorized = _record.IsAuthorized()
                    )

                    levelVoiceView.VerifyButtonShow( true )
                    levelPersonView.VerifyButtonShow( true )
                }

                eVerificationType.NOT_VERIFIED ->
                {
                    levelNotTrust.Update(
                        _fullName = _record.FullName(),
                        _enabled = true,
                        _authorized = false
                    )

                    levelVoiceView.Update(
                        _fullName = _record.FullName(),
                        _enabled = false,
                        _authorized =  _record.IsAuthorized()
                    )

                    levelPersonView.Update(
                        _fullName = _record.FullName(),
                        _enabled = false,
                        _authorized = _record.IsAuthorized()
                    )

                    levelVoiceView.VerifyButtonShow( true )
                    levelPersonView.VerifyButtonShow( true )
                }
                else -> {}
            }
        } else {

            finish()
        }
    }

    /**
     * Looks the record up in the address book by uid instead of going through the view model. No
     * dialog appears if the record is missing. A blocked partner gets the blocked dialog; every
     * other restriction gets the general one.
     */
    private fun OnUserActionRestricted(_is: Boolean)
    {
        if( _is )
        {
            val record = eCore.Get().AddressBookControl().Records().FindByUid( partnerUid )

            if( null != record )
            {
                if( record.UserMode().IsBlocked() )
                {
                    eAlertDialogPartnerBlocked().show(
                        supportFragmentManager, null
                    )
                }
                else
                {
                    eAlertDialogUserActionRestricted().show(
                        supportFragmentManager, null
                    )
                }
            }
        }
    }

    /**
     * Besides the title, each level view refreshes its own texts, so language changes reach all
     * three.
     */
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        SetTitle(
            eLocalizationControl.Get("verification_levels_actionbar_title")
        )

        levelNotTrust.LocalizationUpdate()
        levelVoiceView.LocalizationUpdate()
        levelPersonView.LocalizationUpdate()
    }
}
