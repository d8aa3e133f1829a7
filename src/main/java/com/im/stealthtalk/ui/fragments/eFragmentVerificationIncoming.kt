/*
 * Runs the incoming verification screen, where the user accepts or rejects a verification request
 * from a contact. The view model supplies three observed streams. Verification state drives the
 * accept/reject trigger and the authorization dialog, the address book record fills the contact
 * view, and lobby state resumes an accept tapped while offline. Views are bound in onCreateView,
 * and observers and button listeners are attached in onViewCreated. The authorization dialog's
 * cancel result is caught by a listener registered in onCreate. Texts depend on whether the active
 * verification is by call or in person.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.action_trigger.eActionTriggerView
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewWithName
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.view_models.verification.incoming.eViewModelFragmentVerificationIncoming
import com.im.stealthtalk.ui.view_models.verification.incoming.eViewModelFragmentVerificationIncoming.eState

class eFragmentVerificationIncoming:
    eFragment<Any, eViewModelFragmentVerificationIncoming>(
    null,
    eViewModelFragmentVerificationIncoming::class.java
)
{
    companion object
    {
        private const val TAG = "eFragmentVerificationIncoming"
    }

    /**
     * These views are nullable rather than lateinit, so the safe calls on them do nothing before
     * onCreateView binds them.
     */
    private var statusView: TextView? = null
    private var contactView: eContactViewWithName? = null
    private var contactStatusView: TextView? = null
    private var infoTitleView: TextView? = null
    private var infoBodyView: TextView? = null
    private var actionTriggerView: eActionTriggerView? = null

    /**
     * Set when Accept is tapped while the lobby is offline. It is cleared as soon as
     * OnLobbyStateUpdate sends the delayed Accept, so one offline tap yields one delayed Accept.
     */
    private var waitOnlineForAccept: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Listens on the child fragment manager, the same manager in which the authorization
        // dialog is looked up by tag. Only a negative result carrying the alert_dialog_authorize
        // id is acted on; other dialogs and other buttons are ignored.
        childFragmentManager.setFragmentResultListener(
            "bundle_extra_dialog_result_key", this
        ) { _: String, result: Bundle ->
            val action: String? = result.getString("bundle_extra_dialog_result")
            // getInt returns 0 when the id key is absent.
            val id = result.getInt("bundle_extra_dialog_result_id")
            if (action == "bundle_extra_dialog_result_negative" &&
                id == R.id.alert_dialog_authorize)
            {
                // Cancel on authorization dialog
                eLog.DEBUG(TAG, "[OnDialogDismiss] auth cancelled")
                // After a cancel, the trigger is hidden, so neither accept nor reject stays on
                // screen.
                actionTriggerView?.setVisibility(View.GONE)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val root = inflater.inflate(R.layout.fragment_verification_call_incoming,
            container, false
        ) ?: return null
        actionTriggerView = root.findViewById(R.id.fragment_verification_call_action_trigger)
        contactView = root.findViewById(R.id.fragment_verification_call_incoming_contact)
        contactStatusView = root.findViewById(R.id.fragment_verification_incoming_contact_status)
        statusView = root.findViewById(R.id.fragment_verification_incoming_status)
        infoTitleView = root.findViewById(R.id.fragment_verification_incoming_info_caption)
        infoBodyView = root.findViewById(R.id.fragment_verification_incoming_info_body)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // LiveData hands a newly attached observer its latest value, so a state set before this
        // view existed is still applied.
        val state: LiveData<eState> = GetViewModel().GetStateLiveData()
        state.observe(viewLifecycleOwner) { _state: eState ->
            OnVerificationStateUpdate(_state)
        }
        val abRecordData = GetViewModel().ABRecordLiveData()
        abRecordData.observe(viewLifecycleOwner) { abRecord: eABRecord? -> OnABRecordUpdate(abRecord) }
        GetViewModel().GetLobbyStateLiveData().SetObserver(viewLifecycleOwner) { OnLobbyStateUpdate() }

        // If Init fails, the fragment finishes and returns before any button listener is set.
        if(!GetViewModel().Init())
        {
            Finish()
            return
        }

        actionTriggerView?.SetAcceptButtonActionListener {
            eLog.DEBUG(TAG, "[SetFirstActionListener]")
            // When online, the accept is sent at once. When offline, the trigger goes invisible,
            // the contact status reads "connecting", and the flag lets OnLobbyStateUpdate send
            // Accept once the lobby is back online.
            if (eCore.Get().LobbyControl().IsOnline())
            {
                eLog.DEBUG(TAG, "[SetFirstActionListener] accept")
                GetViewModel().Accept()
            }
            else
            {
                OnWaitOnline()
                waitOnlineForAccept = true
            }
        }
        actionTriggerView?.SetRejectButtonActionListener {
            eLog.DEBUG(TAG, "[SetSecondActionListener] reject")
            GetViewModel().Reject()
        }
    }

    private fun OnVerificationStateUpdate(_state: eState)
    {
        eLog.DEBUG(TAG, "[OnVerificationStateUpdate] _state/$_state")
        when(_state)
        {
            eState.WAITING ->
                actionTriggerView?.setVisibility(View.VISIBLE)
            eState.ACCEPTING ->
            {
                // The dialog is looked up by tag first because ACCEPTING can arrive again, for
                // example when the view is recreated and LiveData redelivers its last value.
                // Without this check, a second authorization dialog would be opened.
                actionTriggerView?.setVisibility(View.GONE)
                val authUtils = eUtilsAuthorization
                val dialog = childFragmentManager.findFragmentByTag(authUtils.DIALOG_TAG)
                if(dialog == null)
                {
                    eLog.DEBUG(TAG, "[OnVerificationStateUpdate] start auth dialog")
                    authUtils.AuthorizationStartDialog(this)
                }
                else
                {
                    eLog.DEBUG(TAG, "[OnVerificationStateUpdate] auth dialog exists")
                }
            }
            // This state only hides the trigger; any other state leaves the screen unchanged.
            eState.ACCEPTING_WAIT_CONNECTION ->
                actionTriggerView?.setVisibility(View.GONE)
            else -> Unit
        }
    }

    private fun OnABRecordUpdate(abRecord: eABRecord?)
    {
        // A null record is ignored, so the contact view keeps the last record it showed.
        if (abRecord != null)
        {
            contactView?.Update(abRecord)
        }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // With no active verification, the type falls back to NOT_VERIFIED. That matches neither
        // branch below, so only the contact status line is updated.
        val verificationType: eVerificationType =
            if(eCore.Get().VerificationControl().HasActiveVerification())
                eCore.Get().VerificationControl().Verification().Type()
            else eVerificationType.NOT_VERIFIED
        val abRecord: eABRecord? = (GetViewModel().ABRecordLiveData().value)
        // The status text is cleared to null while the view model has no record yet.
        contactStatusView?.setText(
            if (abRecord != null)
                eUtilsContact.StateToString(abRecord.VerificationType(),
                    abRecord.IsAuthorized())
            else
                null
        )
        if (verificationType == eVerificationType.BY_CALL)
        {
            statusView?.setText(
                eLocalizationControl.Get("verification_call_notification_title")
            )
            infoTitleView?.setText(
                eLocalizationControl.Get("verification_call_actionbar_title")
            )
            infoBodyView?.setText(
                eLocalizationControl.Get("verification_call_incoming")
            )
        }
        else if (verificationType == eVerificationType.IN_PERSON)
        {
            statusView?.setText(
                eLocalizationControl.Get("verification_in_person_notification_title")
            )
            infoTitleView?.setText(
                eLocalizationControl.Get("verification_in_person_actionbar_title")
            )
            // The body text is shown only once a record exists; with no record it is cleared to
            // null.
            infoBodyView?.setText(
                abRecord?.let {
                    eLocalizationControl.Get("verification_in_person_info")
                }
            )
        }
    }

    private fun OnLobbyStateUpdate()
    {
        // An accept tapped while offline is sent once the lobby is online again.
        if (waitOnlineForAccept && eCore.Get().LobbyControl().IsOnline())
        {
            waitOnlineForAccept = false
            // Re-running the localization pass replaces the "connecting" text that OnWaitOnline
            // put into the contact status view.
            OnLocalizationUpdated()
            GetViewModel().Accept()
        }
    }

    private fun OnWaitOnline()
    {
        // INVISIBLE rather than GONE keeps the trigger's space in the layout, so the rest of the
        // screen does not shift while waiting.
        actionTriggerView?.setVisibility(View.INVISIBLE)
        contactStatusView?.setText(eLocalizationControl.Get("connecting"))
    }
}
