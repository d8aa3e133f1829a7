/*
 * Drives the in-call screen, turning call state, participant, audio-route, bitrate and reconnect
 * updates from eViewModelCall into view changes and sending button taps back to that view model.
 * View references are bound in onCreateView, then onViewCreated wires the click handlers,
 * subscribes to the LiveData streams and only then calls Init, finishing at once if Init fails.
 * State changes choose between an incoming scene and an active scene, and each scene rebuilds the
 * header and the line-protection banner. Two self-reposting runnables share the UI-thread queue:
 * one refreshes the call timer each second, the other switches the banner to its "secured" text
 * once; onPause removes both, and onResume restarts only the timer.
 */
package com.im.stealthtalk.ui.fragments.call

import android.app.KeyguardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.call_control.enums.eCallState
import com.im.stealthtalk.api.controls.call_control.types.eCallParticipant
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.media.enums.eVoiceDirection
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aCallActiveContactAttach
import com.im.stealthtalk.ui.activities.aCallActiveParticipantsManage
import com.im.stealthtalk.ui.activities.aChat
import com.im.stealthtalk.ui.activities.aMainActivity
import com.im.stealthtalk.ui.custom_elements.action_trigger.eActionTriggerView
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewWithName
import com.im.stealthtalk.ui.custom_elements.eBitrateLevel
import com.im.stealthtalk.ui.custom_elements.eCallParticipants
import com.im.stealthtalk.ui.custom_elements.eCircleButton
import com.im.stealthtalk.ui.dialogs.bottom_sheet.eBottomSheetCallAudioOptions
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.eUtilsVector
import com.im.stealthtalk.ui.view_models.eViewModelCall
import java.util.Locale

/**
 * Hands the listener and view model classes to the eFragment base, which supplies
 * GetActionListener and GetViewModel, and takes the audio-route choices from
 * eBottomSheetCallAudioOptions.
 */
class eFragmentCall : eFragment<eFragmentCall.eActionListener, eViewModelCall>(eActionListener::class.java, eViewModelCall::class.java), eBottomSheetCallAudioOptions.eActionListener {

    /**
     * OnCallStopped is raised for STOPPED and OnCallStoppedInBackground for STOPPED_BACKGROUND, on
     * whatever object GetActionListener returns.
     */
    interface eActionListener {
        fun OnCallStopped()
        fun OnCallStoppedInBackground()
    }

    companion object {
        private val logtag = "eFragmentCall"
    }

    // BASE

    override fun onResume() {
        super.onResume()
        // onPause removed the timer runnable, so it is posted again here, but only in an active
        // state and not while reconnecting; during a reconnect OnCallReconnecting(false) restarts
        // it instead.
        if ((GetViewModel().CallState() == eCallState.OUTGOING_ACTIVE || GetViewModel().CallState() == eCallState.INCOMING_ACTIVE) && !GetViewModel().IsReconnecting()) {
            eLog.DEBUG(logtag, "[OnResume]")
            eUtilsUiThread.Post(timerUpdateAction)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the protection animation and takes both runnables off the queue so none of them
        // writes to views while the fragment is paused. If this happens within the 4.5 s before
        // lineSecuredUpdateAction runs, the banner keeps its "securing" text and
        // isSecureAnimationStage_Secured stays false.
        animationView.clearAnimation()
        drawable?.stop()
        eUtilsUiThread.RemoveCallback(timerUpdateAction)
        eUtilsUiThread.RemoveCallback(lineSecuredUpdateAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Binds every lateinit view field; all later methods, including the LiveData observers,
        // assume these are set.
        val view = inflater.inflate(R.layout.fragment_call, container, false)
        muteBtn = view.findViewById(R.id.fragment_call_mute)
        speakerBtn = view.findViewById(R.id.fragment_call_speaker)
        attachBtn = view.findViewById(R.id.fragment_call_attach)
        chatBtn = view.findViewById(R.id.fragment_call_chat)
        debugLabel = view.findViewById(R.id.fragment_call_debug_info_label)
        debugExLabel = view.findViewById(R.id.fragment_call_debug_info_label_ex)
        timerView = view.findViewById(R.id.fragment_call_timer)
        participantCountView = view.findViewById(R.id.fragment_call_count_participant)
        bitrateView = view.findViewById(R.id.fragment_call_bitrate)
        actionTriggerView = view.findViewById(R.id.fragment_call_action_trigger)
        controlLayout = view.findViewById(R.id.fragment_call_action_control)
        cancelButton = view.findViewById(R.id.fragment_call_action_cancel_button)
        partnerView = view.findViewById(R.id.fragment_call_partner)
        callContactHSV = view.findViewById(R.id.fragment_call_participants)
        collapseButton = view.findViewById(R.id.fragment_call_collapse)
        animationView = view.findViewById(R.id.fragment_call_outcome_animation_image)
        animationLabel = view.findViewById(R.id.fragment_call_outcome_animation_label)
        animationHolder = view.findViewById(R.id.fragment_call_outcome_animation_holder)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Configure()
        val viewModel = GetViewModel()
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and do
        // not fire after onDestroyView. They are registered before Init so that any value Init
        // produces reaches the handlers.
        viewModel.CallStateLiveData().observe(viewLifecycleOwner) { state: eCallState -> OnCallStateUpdate(state) }
        viewModel.ParticipantToUpdateLiveData().observe(viewLifecycleOwner) { OnParticipantUpdate() }
        viewModel.ParticipantsLiveData().observe(viewLifecycleOwner) { OnParticipantsUpdate(it) }
        viewModel.MuteOnLiveData().observe(viewLifecycleOwner) { OnMuteStateUpdate(it) }
        viewModel.VoiceDirectionLiveData().observe(viewLifecycleOwner) { voiceDirection: eVoiceDirection -> OnSpeakerModeUpdate(voiceDirection) }
        viewModel.DebugInfoPartnerLiveData().observe(viewLifecycleOwner) { OnDebugInfoPartnerUpdate(it) }
        viewModel.DebugInfoParticipantLiveData().observe(viewLifecycleOwner) { OnDebugInfoParticipantUpdate(it) }
        viewModel.OutputBitrateLiveData().observe(viewLifecycleOwner) { OnBitrateUpdate(it) }
        viewModel.CallReconnectingLiveData().observe(viewLifecycleOwner) { OnCallReconnecting(it) }
        viewModel.IsAudioOptionsAvailableLiveData().observe(viewLifecycleOwner) { OnIsAudioOptionsAvailableUpdate(it) }
        // A false return from Init closes the screen right away; the collapse handler below is
        // still attached but has no effect once the fragment is gone.
        if (!GetViewModel().Init()) Finish()
        collapseButton.setOnClickListener {
            val intent = Intent(activity, aMainActivity::class.java)
            // With FLAG_ACTIVITY_SINGLE_TOP, an aMainActivity already at the top of the task gets
            // the intent through onNewIntent instead of a second instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }

    private fun Configure() {
        actionTriggerView.SetAcceptButtonActionListener {
            eLog.DEBUG(logtag, "[Configure] Accept")
            // The keyguard check applies only to secure calls on API 27 (O_MR1) and above, the
            // level where requestDismissKeyguard exists; on older devices or for other calls
            // Accept is called at once.
            if (GetViewModel().IsCallSecure() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (eUtilsAppServices.KeyguardManager().isDeviceLocked) {
                    // On a locked device Accept runs only from onDismissSucceeded. If the user
                    // cancels or the dismissal fails, the callback only logs and the call stays
                    // unaccepted.
                    eUtilsAppServices.KeyguardManager().requestDismissKeyguard(requireActivity(), object : KeyguardManager.KeyguardDismissCallback() {
                        override fun onDismissCancelled() {
                            super.onDismissCancelled()
                            eLog.DEBUG(logtag, "[KeyguardDismissCallback][onDismissCancelled]")
                        }

                        override fun onDismissError() {
                            super.onDismissError()
                            eLog.DEBUG(logtag, "[KeyguardDismissCallback][onDismissError]")
                        }

                        override fun onDismissSucceeded() {
                            eLog.DEBUG(logtag, "[KeyguardDismissCallback][onDismissSucceeded]")
                            super.onDismissSucceeded()
                            GetViewModel().Accept()
                        }
                    })
                } else {
                    GetViewModel().Accept()
                }
            } else {
                GetViewModel().Accept()
            }
        }
        actionTriggerView.SetRejectButtonActionListener {
            eLog.DEBUG(logtag, "[Configure] Reject")
            GetViewModel().Reject()
        }
        cancelButton.setOnClickListener {
            eLog.DEBUG(logtag, "[Configure] Cancel")
            GetViewModel().Cancel()
        }
        muteBtn.setOnClickListener { GetViewModel().MuteToggle() }
        // The default listener toggles the speaker directly; OnIsAudioOptionsAvailableUpdate
        // replaces it once the availability LiveData emits.
        muteBtn.SetImage(eUtilsVector.GetDrawable(requireContext(), R.drawable.call_inactive_mute_selector))
        speakerBtn.setOnClickListener { GetViewModel().SpeakerToggle() }
        speakerBtn.SetImage(eUtilsVector.GetDrawable(requireContext(), R.drawable.call_inactive_speaker_selector))
        chatBtn.setOnClickListener {
            // With no partner record the tap does nothing; when offline an alarm is shown instead
            // of opening the chat.
            val record = GetViewModel().Partner()
            if (record != null) {
                if (!GetViewModel().IsOffline()) aChat.Start(this, record.Uid()) else eCore.ShowAlarm(eLocalizationControl.Get("settings_account_offline_work_impossible"))
            }
        }
    }

    // -- PRIVATE
    private var isSecureAnimationStage_Secured = false
    /**
     * Runs once, 4.5 s after ShowSecureAnimation. It takes a verified or default "secured" key
     * from the partner's verification type and writes the localized text to the banner. With no
     * partner the key stays null and is passed to Get as is.
     */
    private val lineSecuredUpdateAction: Runnable = object : Runnable {
        override fun run() {
            // Taking itself off the queue first drops any duplicate pending copy, so the label is
            // set only once.
            eUtilsUiThread.RemoveCallback(this)
            var callLineIsSecured: String? = null
            val record = GetViewModel().Partner()
            if (record != null) {
                callLineIsSecured = if (record.VerificationType() != eVerificationType.NOT_VERIFIED) {
                    eLog.DEBUG(logtag, "[run] LINE_SECURED")
                    "call_active_line_secured"
                } else {
                    eLog.DEBUG(logtag, "[run] LINE_SECURED_DEFAULT")
                    "call_active_line_secured_default"
                }
            }
            animationLabel.setText(eLocalizationControl.Get(callLineIsSecured))
            isSecureAnimationStage_Secured = true
        }
    }
    /**
     * Holds the last route from VoiceDirectionLiveData; its ordinal tells the audio-options sheet
     * which option is current.
     */
    private var currentVoiceDirection = eVoiceDirection.NORMAL
    /**
     * Updates the timer text from the active-call start time, then schedules itself again, so it
     * ticks about once a second until RemoveCallback stops it.
     */
    private val timerUpdateAction: Runnable = object : Runnable {
        override fun run() {
            val timeStart = GetViewModel().CallActiveTimeStart()
            // A start time of 0 or less leaves the text as it is, so status texts such as
            // "calling" stay visible until a real start time exists.
            if (timeStart > 0) timerView.setText(eTimestamp.FormatTimeDuration(timeStart))
            // Removing before re-posting keeps one chain alive. If onResume and an active-state
            // update both post it, the first run removes the second copy and schedules a single
            // follow-up 1000 ms later.
            eUtilsUiThread.RemoveCallback(this)
            eUtilsUiThread.PostDelayed(this, 1000)
        }
    }

    /**
     * Picks a scene per state, starts the timer in active states and reports stops to the
     * listener. It then always calls OnLczStateUpdate so the status text matches the new state.
     */
    private fun OnCallStateUpdate(callState: eCallState) {
        eLog.DEBUG(logtag, "[OnCallStateUpdate] _callState/$callState")
        when (callState) {
            eCallState.OUTGOING -> UISceneCallActive()
            eCallState.INCOMING -> UISceneCallIncoming()
            eCallState.OUTGOING_ACTIVE, eCallState.INCOMING_ACTIVE -> {
                UISceneCallActive()
                eUtilsUiThread.Post(timerUpdateAction)
            }
            eCallState.ACCEPT_WAIT_AUTH -> {
                UISceneCallIncoming()
                eLog.DEBUG(logtag, "[OnCallStateUpdate] ACCEPT_WAIT_AUTH")
                // Repeated ACCEPT_WAIT_AUTH updates, for example after a configuration change,
                // find the existing dialog by tag and do not open a second one.
                if (childFragmentManager.findFragmentByTag(eUtilsAuthorization.DIALOG_TAG) == null) {
                    eLog.DEBUG(logtag, "[OnCallStateUpdate] start dialog")
                    AuthorizationRequest()
                } else {
                    eLog.DEBUG(logtag, "[OnCallStateUpdate] dialog exists")
                }
            }
            // Only hides the accept/reject control while the connection is set up; the rest of the
            // incoming scene stays as it was.
            eCallState.ACCEPT_WAIT_CONNECTION -> actionTriggerView.visibility = View.GONE
            eCallState.STOPPED -> GetActionListener().OnCallStopped()
            eCallState.STOPPED_BACKGROUND -> GetActionListener().OnCallStoppedInBackground()
            eCallState.FAILED_NO_PERMISSION -> Finish()
            else -> {}
        }
        OnLczStateUpdate(callState)
    }

    /**
     * Refreshes the header and participant strip, then sets the attach button's role from the
     * participant count.
     */
    private fun OnParticipantsUpdate(items: List<eCallParticipant>) {
        CallHeaderUpdate()
        eLog.DEBUG(logtag, "[OnParticipantsUpdate] participants size is " + items.size)
        callContactHSV.ParticipantsUpdate(items)
        // With fewer than two participants (for example 1) the button attaches a contact; with two
        // or more (for example 3) it opens participant management and the strip is shown.
        if (items.size < 2) {
            callContactHSV.Hide()
            attachBtn.SetText(eLocalizationControl.Get("call_active_attach"))
            attachBtn.SetImage(R.drawable.call_action_attach_selector)
            attachBtn.setOnClickListener { aCallActiveContactAttach.Start(requireActivity()) }
        } else {
            callContactHSV.Show()
            attachBtn.SetText(eLocalizationControl.Get("call_active_manage"))
            attachBtn.SetImage(R.drawable.ic_call_action_manage)
            attachBtn.setOnClickListener { aCallActiveParticipantsManage.Start(requireContext()) }
        }
        AttachBtnEnableUpdate()
        // Debug labels are hidden on every participant change and reappear only when the next
        // debug string arrives.
        debugLabel.visibility = View.GONE
        debugExLabel.visibility = View.GONE
    }


    private fun UISceneCallActive() { // SetActiveAction
        eLog.DEBUG(logtag, "[UISceneCallActive] SetActiveAction ACTION_FIRST")
        // Selects the control-bar MotionLayout transition and plays it to its end state, the
        // layout used for an active or outgoing call.
        controlLayout.setTransition(R.id.action_call_control_transaction)
        controlLayout.transitionToEnd()
        partnerView.visibility = View.VISIBLE
        bitrateView.visibility = View.VISIBLE
        timerView.visibility = View.VISIBLE
        collapseButton.visibility = View.VISIBLE
        cancelButton.visibility = View.VISIBLE
        actionTriggerView.visibility = View.GONE
        AttachBtnEnableUpdate()
        if (GetViewModel().IsGroup()) callContactHSV.Show() else callContactHSV.Hide()
        CallHeaderUpdate()
        CallProtectionLevelUpdate()
        UIControlButtonsVisibilityUpdate(true)
    }

    /**
     * Shows the accept/reject trigger and hides the bitrate, collapse and cancel controls. The
     * call buttons are made invisible rather than removed, and the MotionLayout transition is left
     * untouched.
     */
    private fun UISceneCallIncoming() { // SetActiveAction
        eLog.DEBUG(logtag, "[UISceneCallIncoming] SetActiveAction ACTION_NONE")
        bitrateView.visibility = View.GONE
        partnerView.visibility = View.VISIBLE
        timerView.visibility = View.VISIBLE
        participantCountView.visibility = View.VISIBLE
        collapseButton.visibility = View.GONE
        cancelButton.visibility = View.GONE
        actionTriggerView.visibility = View.VISIBLE
        if (GetViewModel().IsGroup()) callContactHSV.Show() else callContactHSV.Hide()

        CallHeaderUpdate()
        CallProtectionLevelUpdate()
        UIControlButtonsVisibilityUpdate(false)
    }

    private fun OnParticipantUpdate() {
        CallHeaderUpdate()
    }

    private fun OnMuteStateUpdate(isMute: Boolean) {
        // The activated flag drives the mute selector drawable; the fixed content description
        // follows the same flag.
        muteBtn.setActivated(isMute)
        muteBtn.setContentDescription(if (isMute) "muted" else "default")
    }

    private fun OnSpeakerModeUpdate(voiceDirection: eVoiceDirection) {
        eLog.DEBUG(logtag, "[OnSpeakerModeUpdate] $voiceDirection")
        currentVoiceDirection = voiceDirection
        // As a when expression over the enum it must cover every eVoiceDirection constant, so
        // adding a constant there stops this from compiling until a branch is added.
        val iconRes = when (voiceDirection) {
            eVoiceDirection.NORMAL, eVoiceDirection.HEADSET, eVoiceDirection.SPEAKER -> R.drawable.call_inactive_speaker_selector
            eVoiceDirection.BLUETOOTH_HEADSET -> R.drawable.call_inactive_bluetooth_selector
            eVoiceDirection.OFF -> R.drawable.ic_audio_off
        }
        speakerBtn.SetImage(eUtilsVector.GetDrawable(requireContext(), iconRes))
        // Only SPEAKER marks the button activated; NORMAL, HEADSET and BLUETOOTH_HEADSET share the
        // inactive look, and Bluetooth and OFF use their own icons.
        speakerBtn.setActivated(voiceDirection == eVoiceDirection.SPEAKER)
    }

    private fun OnDebugInfoPartnerUpdate(s: String) {
        // Each debug string makes its label visible again after OnParticipantsUpdate hid it.
        debugLabel.visibility = View.VISIBLE
        debugLabel.text = s
    }

    private fun OnDebugInfoParticipantUpdate(s: String) {
        debugExLabel.visibility = View.VISIBLE
        debugExLabel.text = s
    }

    private fun OnBitrateUpdate(outputBitrateLevel: Int) {
        bitrateView.SetBitrateLevel(outputBitrateLevel)
    }

    private fun OnCallReconnecting(isReconnecting: Boolean) {
        eLog.DEBUG(logtag, "[OnCallReconnecting] _isReconnecting/$isReconnecting")
        // While reconnecting the timer stops, and 100 ms later the timer view shows the localized
        // "reconnecting" text.
        if (isReconnecting) {
            eUtilsUiThread.RemoveCallback(timerUpdateAction)
            eLog.DEBUG(logtag, "[OnCallReconnecting] set reconnecting")
            eUtilsUiThread.PostDelayed({
                eLog.DEBUG(logtag, "[OnCallReconnecting] show reconnecting")
                timerView.text = eLocalizationControl.Get("call_active_reconnecting")
            }, 100)
        } else {
            eLog.DEBUG(logtag, "[OnCallReconnecting]")
            // After a reconnect the timer restarts only if the call is still in an active state;
            // in any other state the view keeps whatever text it last had.
            if (GetViewModel().CallState() == eCallState.OUTGOING_ACTIVE || GetViewModel().CallState() == eCallState.INCOMING_ACTIVE) {
                eLog.DEBUG(logtag, "[OnCallReconnecting] 1")
                eUtilsUiThread.Post(timerUpdateAction)
            }
        }
        // Re-reads CanBeManaged, since the attach button's enabled state can depend on the
        // reconnect state.
        AttachBtnEnableUpdate()
    }


    fun OnIsAudioOptionsAvailableUpdate(isAudioOptionsAvailable: Boolean) {
        eLog.DEBUG(logtag, "[OnIsAudioOptionsAvailableUpdate] isAvailable/$isAudioOptionsAvailable")
        // Replaces the click listener set in Configure. The boolean is captured in the lambda, so
        // each emission installs a new listener: true opens the options sheet at the current
        // route, false toggles the speaker directly.
        speakerBtn.setOnClickListener {
            if (isAudioOptionsAvailable) {
                eBottomSheetCallAudioOptions.GetInstance(currentVoiceDirection.ordinal).show(childFragmentManager, null)
            } else {
                GetViewModel().SpeakerToggle()
            }
        }
    }


    /**
     * All view fields are assigned in onCreateView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var speakerBtn: eCircleButton
    private lateinit var muteBtn: eCircleButton
    private lateinit var attachBtn: eCircleButton
    private lateinit var chatBtn: eCircleButton
    private lateinit var collapseButton: ImageButton
    private lateinit var timerView: TextView
    private lateinit var debugLabel: TextView
    private lateinit var debugExLabel: TextView
    private lateinit var bitrateView: eBitrateLevel
    private lateinit var participantCountView: TextView
    private lateinit var actionTriggerView: eActionTriggerView
    private lateinit var controlLayout: MotionLayout
    private lateinit var cancelButton: MaterialButton
    private lateinit var partnerView: eContactViewWithName
    private lateinit var callContactHSV: eCallParticipants

    private lateinit var animationView: ImageView
    private lateinit var animationLabel: TextView
    private lateinit var animationHolder: ConstraintLayout


    // -- private permissions
    private fun AuthorizationRequest() {
        eUtilsAuthorization.AuthorizationStartDialog(this)
    }

    /**
     * true shows the four call buttons and fades them from alpha 0 to 1 over 200 ms; false makes
     * them INVISIBLE, which keeps their layout space, unlike GONE.
     */
    private fun UIControlButtonsVisibilityUpdate(isVisible: Boolean) {
        if (isVisible) {
            muteBtn.visibility = View.VISIBLE
            attachBtn.visibility = View.VISIBLE
            chatBtn.visibility = View.VISIBLE
            speakerBtn.visibility = View.VISIBLE
            muteBtn.alpha = 0f
            attachBtn.alpha = 0f
            chatBtn.alpha = 0f
            speakerBtn.alpha = 0f
            muteBtn.animate().setDuration(200).alpha(1f).start()
            attachBtn.animate().setDuration(200).alpha(1f).start()
            chatBtn.animate().setDuration(200).alpha(1f).start()
            speakerBtn.animate().setDuration(200).alpha(1f).start()
        } else {
            muteBtn.visibility = View.INVISIBLE
            attachBtn.visibility = View.INVISIBLE
            chatBtn.visibility = View.INVISIBLE
            speakerBtn.visibility = View.INVISIBLE
        }
    }


    /**
     * Re-applies every localized text after a language change. The attach label uses the same
     * fewer-than-two rule as OnParticipantsUpdate.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        muteBtn.SetText(eLocalizationControl.Get("call_active_mute"))
        speakerBtn.SetText(eLocalizationControl.Get("call_active_speacker"))
        attachBtn.SetText(eLocalizationControl.Get(if (GetViewModel().Participants().size < 2) "call_active_attach" else "call_active_manage"))
        chatBtn.SetText(eLocalizationControl.Get("call_active_message"))
        CallHeaderUpdate()
        OnLczStateUpdate(GetViewModel().CallState())
    }

    // -- header

    private fun OnLczStateUpdate(callState: eCallState) {
        // The timer view gets status text only for OUTGOING and ACCEPT_WAIT_CONNECTION; in other
        // states it is left to the timer runnable or the header.
        eLog.DEBUG(logtag, "[OnLczStateUpdate] _callState/$callState, isSecureAnimationStage_Secured/$isSecureAnimationStage_Secured")
        when (callState) {
            eCallState.OUTGOING -> timerView.text = eLocalizationControl.Get("call_active_status_outgoing")
            eCallState.ACCEPT_WAIT_CONNECTION -> timerView.text = eLocalizationControl.Get("connecting")
            else -> {}
        }
        // Before the secured stage the banner shows "securing line". After it, the verified or
        // default secured text is chosen from the partner; with no partner the label keeps its
        // current text.
        if (isSecureAnimationStage_Secured) {
            val record = GetViewModel().Partner()
            if (record != null) {
                if (record.VerificationType() != eVerificationType.NOT_VERIFIED) {
                    eLog.DEBUG(logtag, "[OnLczStateUpdate] LINE_SECURED")
                    animationLabel.text = eLocalizationControl.Get("call_active_line_secured")
                } else {
                    eLog.DEBUG(logtag, "[OnLczStateUpdate] LINE_SECURED_DEFAULT")
                    animationLabel.text = eLocalizationControl.Get("call_active_line_secured_default")
                }
            }
        } else {
            animationLabel.text = eLocalizationControl.Get("call_active_securing_line")
        }
    }

    /**
     * Group calls disable the chat button, because the chat handler needs a single partner record;
     * individual calls enable it.
     */
    private fun CallHeaderUpdate() {
        if (GetViewModel().IsGroup()) {
            CallHeaderPrepareForGroupCall()
            chatBtn.setEnabled(false)
        } else {
            CallHeaderPrepareForIndividualCall()
            chatBtn.setEnabled(true)
        }
        AttachBtnEnableUpdate()
    }

    private fun AttachBtnEnableUpdate() {
        // Enabled exactly when the view model reports CanBeManaged, whichever role the button
        // currently has.
        attachBtn.setEnabled(GetViewModel().CanBeManaged())
    }

    private fun CallHeaderPrepareForIndividualCall() {
        val record = GetViewModel().Partner()
        if (record != null) {
            eLog.DEBUG(logtag, "[CallHeaderPrepareForIndividualCall] name/" + record.FullName() + ", uidTRI/" + record.UidTRI())
            partnerView.Update(record)
            // In individual calls the participant-count view shows the partner's verification and
            // authorization state instead of a number.
            participantCountView.text = eUtilsContact.StateToString(record.VerificationType(), record.IsAuthorized())
        }
        when (GetViewModel().CallState()) {
            eCallState.INCOMING -> timerView.text = eLocalizationControl.Get("call_incoming_is_calling")
            else -> {}
        }
    }

    private fun CallHeaderPrepareForGroupCall() {
        partnerView.IconUpdate(R.drawable.group_chat_avatar_inner_dark)
        partnerView.NameText(eLocalizationControl.Get("call_active_group_call"))
        // The count comes from the view model's participant list and is formatted with the default
        // locale, for example 3 gives "3 " followed by the localized participants word.
        val participantCount = String.format(Locale.getDefault(), "%d %s", GetViewModel().Participants().size, eLocalizationControl.Get("call_active_participants_count"))
        participantCountView.text = participantCount
        when (GetViewModel().CallState()) {
            eCallState.INCOMING -> timerView.text = eLocalizationControl.Get("call_incoming_is_calling")
            else -> {}
        }
    }


    private fun CallProtectionLevelUpdate() {
        // The banner is shown only in the outgoing, incoming and active states; in any other state
        // its holder is made INVISIBLE.
        if (GetViewModel().CallState() == eCallState.OUTGOING || GetViewModel().CallState() == eCallState.INCOMING || GetViewModel().CallState() == eCallState.OUTGOING_ACTIVE || GetViewModel().CallState() == eCallState.INCOMING_ACTIVE) {
            eLog.DEBUG(logtag, "[CallProtectionLevelUpdate] show diff/" + (System.currentTimeMillis() - GetViewModel().CallStartTime()))
            // Within 2000 ms of CallStartTime the animated sequence plays, for example 1500 ms
            // after the start. Later, for example 5000 ms after the start, the static secured icon
            // and final text appear at once and the secured stage is marked reached.
            if (System.currentTimeMillis() - GetViewModel().CallStartTime() <= 2000L) {
                eLog.DEBUG(logtag, "[CallProtectionLevelUpdate] animate")
                ShowSecureAnimation()
            } else {
                eLog.DEBUG(logtag, "[CallProtectionLevelUpdate] show default")
                animationView.setImageResource(R.drawable.call_line_secured)
                animationLabel.visibility = View.VISIBLE
                animationLabel.alpha = 1F
                var callLineIsSecured: String? = null
                val record = GetViewModel().Partner()
                if (record != null) {
                    callLineIsSecured = if (record.VerificationType() != eVerificationType.NOT_VERIFIED) {
                        eLog.DEBUG(logtag, "[CallProtectionLevelUpdate] LINE_SECURED")
                        eLocalizationControl.Get("call_active_line_secured")
                    } else {
                        eLog.DEBUG(logtag, "[CallProtectionLevelUpdate] LINE_SECURED_DEFAULT")
                        eLocalizationControl.Get("call_active_line_secured_default")
                    }
                }
                animationLabel.text = callLineIsSecured
                isSecureAnimationStage_Secured = true
                animationHolder.visibility = View.VISIBLE
            }
        } else {
            eLog.DEBUG(logtag, "[CallProtectionLevelUpdate] hide")
            animationHolder.visibility = View.INVISIBLE
        }
    }

    /**
     * The animated drawable is kept so onPause can stop it; isAnimationShowed makes the sequence
     * play at most once per fragment instance.
     */
    private var drawable: AnimatedVectorDrawableCompat? = null
    private var isAnimationShowed = false
    private fun ShowSecureAnimation() {

        try {
            if (!isAnimationShowed) {
                // Any exception while creating or starting the animation is only logged, and the
                // banner then stays as it was.
                drawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.call_outcome_animation)
                animationView.setImageDrawable(drawable)
                drawable?.start()
                isAnimationShowed = true
                animationHolder.visibility = View.VISIBLE
                // No start call is needed, since a ViewPropertyAnimator starts on its own; the
                // label fades in over 1000 ms after a 1000 ms delay.
                animationLabel.animate().alpha(1f).setDuration(1000).setStartDelay(1000)
                // Switches the banner to its secured text 4.5 s after the animation starts, unless
                // onPause removes the runnable first.
                eUtilsUiThread.PostDelayed(lineSecuredUpdateAction, 4500)
            }
        } catch (ex: Exception) {
            eLog.ERROR(logtag, ex.localizedMessage)
        }
    }

    /**
     * Each audio-sheet option passes one explicit eVoiceDirection to SpeakerToggle. The view model
     * then publishes the route back through VoiceDirectionLiveData, which updates the icon.
     */
    override fun OnBottomSheetClickOptionDevice() {
        GetViewModel().SpeakerToggle(eVoiceDirection.NORMAL)
    }

    override fun OnBottomSheetClickOptionSpeaker() {
        GetViewModel().SpeakerToggle(eVoiceDirection.SPEAKER)
    }

    override fun OnBottomSheetClickOptionBluetooth() {
        GetViewModel().SpeakerToggle(eVoiceDirection.BLUETOOTH_HEADSET)
    }

    override fun OnBottomSheetClickOptionOff() {
        GetViewModel().SpeakerToggle(eVoiceDirection.OFF)
    }
}
