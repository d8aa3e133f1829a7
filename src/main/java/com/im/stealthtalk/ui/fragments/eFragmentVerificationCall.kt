/*
 * Runs the screen of a verification call: it binds the views, sends button clicks to the view
 * model and redraws the dialog and its localized texts whenever one of four LiveData streams
 * changes. The view model's state picks which dialog parts show, and the same state then picks
 * which texts are written. Two self-rescheduling runnables on the UI thread share the view model's
 * TimeStart(). One shows the elapsed call time each second; the other counts down TIME_TO_VERIFY
 * before the verify and do-not-verify buttons appear. onStop cancels both, and onResume restarts
 * them from the current state and the elapsed time.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.types.call.eVerificationCall
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewWithName
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.eUtilsVector
import com.im.stealthtalk.ui.view_models.verification.call.eViewModelFragmentVerificationCall
import kotlin.math.max
import kotlin.math.roundToInt

class eFragmentVerificationCall : eFragment<Any, eViewModelFragmentVerificationCall>(
    null,
    eViewModelFragmentVerificationCall::class.java
) {
    /**
     * Assigned only in onCreateView; touching any of these views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactView: eContactViewWithName
    private lateinit var partnerStatusView: TextView
    private lateinit var verificationStatusView: TextView
    private lateinit var dialogLabelView: TextView
    private lateinit var dialogCaptionView: TextView
    private lateinit var dialogTitleView: TextView
    private lateinit var dialogCommentView: TextView
    private lateinit var dialogVerifyButton: Button
    private lateinit var dialogNotVerifyButton: Button
    private lateinit var cancelView: View

    private lateinit var muteBtnView: ImageView
    private lateinit var speakerBtnView: ImageView

    /**
     * Set on each tick of timerUpdateAction from HasActiveVerification() and cleared by
     * UpdateCallStatus; onResume reads it to decide whether the elapsed-time display must be
     * restarted.
     */
    private var timerRunning = false

    /**
     * Shows the time elapsed since TimeStart() and reschedules itself every 1000 ms for as long as
     * the core reports an active verification.
     */
    private val timerUpdateAction = object : Runnable {
        override fun run() {
            // Removing any pending copy first keeps at most one tick queued, even though run() is
            // also called directly from onResume, OnStateIdentificationPeriodStart and
            // UpdateCallStatus.
            eUtilsUiThread.RemoveCallback(this)
            // When no verification is active the runnable does not reschedule, so the display
            // keeps its last value and the loop ends.
            timerRunning = eCore.Get().VerificationControl().HasActiveVerification()
            if (timerRunning) {
                verificationStatusView.text =
                    eTimestamp.FormatTimeDuration(GetViewModel().TimeStart())
                eUtilsUiThread.PostDelayed(this, 1000)
            }
        }
    }

    /**
     * Writes the whole seconds left before the user may answer into dialogLabelView, ticking every
     * 1000 ms until zero.
     */
    private val countDownAction = object : Runnable {
        override fun run() {
            eUtilsUiThread.RemoveCallback(this)
            val now = System.currentTimeMillis()
            val goneTime = now - GetViewModel().TimeStart()
            // Rounds to the nearest second and clamps at zero, e.g. goneTime 2400 gives
            // (6000-2400)/1000 = 3.6, shown as 4; goneTime 7000 gives -1.0, clamped to 0.
            val leftTime = max(((TIME_TO_VERIFY - goneTime) / 1000f).roundToInt(), 0)

            eLog.DEBUG(TAG, "[countDownAction] now/$now, goneTime/$goneTime, leftTime/$leftTime")

            // At zero the label is hidden and both answer buttons are shown, and the loop stops
            // because nothing is posted again.
            if (leftTime <= 0) {
                dialogLabelView.post { dialogLabelView.visibility = View.GONE }

                eLog.DEBUG(TAG, "[Runnable] countDownAction")
                DialogButtonsShow(timerOn = false, notVerifyOn = true, verifyOn = true)
            } else {
                dialogLabelView.text = leftTime.toString()
                // Only the still-running branch reschedules, so once the buttons are shown no
                // further tick fires.
                eUtilsUiThread.PostDelayed(this, 1000)
            }
        }
    }

    //region LIFECYCLE:
    ////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.fragment_verification_call,
            container,
            false
        )

        contactView =
            view.findViewById(R.id.fragment_verification_call_contact) as eContactViewWithName
        partnerStatusView =
            view.findViewById(R.id.fragment_verification_call_partner_status) as TextView
        verificationStatusView =
            view.findViewById(R.id.fragment_verification_call_status) as TextView
        dialogLabelView = view.findViewById(R.id.fragment_verification_call_dialog_label) as TextView
        dialogCaptionView =
            view.findViewById(R.id.fragment_verification_call_dialog_caption) as TextView
        dialogTitleView =
            view.findViewById(R.id.fragment_verification_call_dialog_body_title) as TextView
        dialogCommentView =
            view.findViewById(R.id.fragment_verification_call_dialog_body_comment) as TextView
        dialogVerifyButton =
            view.findViewById(R.id.fragment_verification_call_dialog_verify_button) as Button
        dialogNotVerifyButton =
            view.findViewById(R.id.fragment_verification_call_dialog_do_not_verify_button) as Button
        cancelView = view.findViewById(R.id.fragment_verification_call_cancel_button)
        muteBtnView = view.findViewById(R.id.fragment_verification_call_mute_button) as ImageView
        speakerBtnView =
            view.findViewById(R.id.fragment_verification_call_speaker_button) as ImageView

        // With no context attached the two buttons keep whatever image the layout gives them.
        context?.let { ctx ->
            muteBtnView.setImageDrawable(
                eUtilsVector.GetDrawable(ctx, R.drawable.call_inactive_mute_selector)
            )

            speakerBtnView.setImageDrawable(
                eUtilsVector.GetDrawable(ctx, R.drawable.call_inactive_speaker_selector)
            )
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Mute and speaker clicks only ask the view model to toggle; the buttons' look changes
        // later through the MuteLiveData and SpeakerLiveData observers.
        muteBtnView.setOnClickListener { GetViewModel().MuteToggle() }
        speakerBtnView.setOnClickListener { GetViewModel().SpeakerToggle() }

        dialogVerifyButton.setOnClickListener { GetViewModel().Verify() }
        dialogNotVerifyButton.setOnClickListener { GetViewModel().NotVerify() }

        // Hides the cancel, mute and speaker controls at once, before the view model is told, so
        // they cannot be pressed again while it handles the cancel.
        cancelView.setOnClickListener {
            cancelView.visibility = View.GONE
            muteBtnView.visibility = View.GONE
            speakerBtnView.visibility = View.GONE

            GetViewModel().Cancel()
        }

        val vm = GetViewModel()
        // Observers are bound to viewLifecycleOwner, so they stop with the view, and LiveData
        // hands each one the current value once the view is started, which includes any state set
        // by Init below.
        vm.ABRecordLiveData().observe(viewLifecycleOwner) { OnPartnerUpdate(it) }
        vm.MuteLiveData().observe(viewLifecycleOwner) { OnMuteStateUpdate(it) }
        vm.SpeakerLiveData().observe(viewLifecycleOwner) { OnSpeakerStateUpdate(it) }
        vm.StateLiveData().observe(viewLifecycleOwner) { OnStateUpdate(it) }

        // If the view model cannot start, the screen closes and the call status is never drawn.
        if (!vm.Init()) {
            Finish()
            return
        }

        UpdateCallStatus()
    }

    /**
     * onStop removed both runnables, so a screen still in the identification period must rebuild
     * its countdown here.
     */
    override fun onResume() {
        super.onResume()

        val state = GetViewModel().StateLiveData().value
        if (state == eViewModelFragmentVerificationCall.eState.ESTABLISH_IDENTIFICATION_PERIOD_START) {
            // Example: 8000 ms after TimeStart exceeds the 6000 ms limit, so the buttons are shown
            // directly; after 2000 ms the countdown restarts and computes the remaining 4 s from
            // TimeStart, so no time is lost.
            if (System.currentTimeMillis() - GetViewModel()
                    .TimeStart() > TIME_TO_VERIFY
            ) {
                dialogLabelView.post { dialogLabelView.visibility = View.GONE }
                DialogButtonsShow(false, notVerifyOn = true, verifyOn = true)
            } else {
                OnStateIdentificationPeriodStart()
            }
        }
        // timerRunning keeps its value from the last tick before onStop, so a timer that was
        // running resumes here.
        if (timerRunning) timerUpdateAction.run()
    }

    override fun onStop() {
        super.onStop()

        // Both runnables touch the views, so neither may keep firing after the fragment stops.
        // onResume restarts the countdown and the timer.
        eUtilsUiThread.RemoveCallback(timerUpdateAction)
        eUtilsUiThread.RemoveCallback(countDownAction)
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion LIFECYCLE:
    //region FUNC:
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private fun OnPartnerUpdate(partner: eABRecord?) {
        eLog.DEBUG(TAG, "[OnPartnerUpdate]")

        // A null partner leaves the contact view and status text unchanged.
        partner?.let {
            contactView.Update(it)
            partnerStatusView.text = eUtilsContact.StateToString(
                it.VerificationType(),
                it.IsAuthorized()
            )
        }
    }

    private fun OnMuteStateUpdate(isMuted: Boolean) {
        // isActivated sets the view's activated state, which the selector drawables set in
        // onCreateView can use to pick their image.
        muteBtnView.isActivated = isMuted
    }

    private fun OnSpeakerStateUpdate(isOn: Boolean) {
        speakerBtnView.isActivated = isOn
    }

    /**
     * Sets dialog visibility first, then the texts; states with no case here, such as
     * WAIT_PERMISSION or CALLING, change only text.
     */
    private fun OnStateUpdate(_state: eViewModelFragmentVerificationCall.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")

        when (_state) {
            eViewModelFragmentVerificationCall.eState.OPEN -> OnStateOpen()
            eViewModelFragmentVerificationCall.eState.ESTABLISH_IDENTIFICATION_PERIOD_START -> OnStateIdentificationPeriodStart()
            eViewModelFragmentVerificationCall.eState.COMPLETE_BY_ME -> OnStateCompleteByMe()
            eViewModelFragmentVerificationCall.eState.COMPLETE_BY_PARTNER -> OnStateCompleteByPartner()
            eViewModelFragmentVerificationCall.eState.COMPLETE -> OnStateComplete()
            eViewModelFragmentVerificationCall.eState.DECLINED_BY_ME,
            eViewModelFragmentVerificationCall.eState.DECLINED_BY_PARTNER -> OnStateDeclined()

            else -> Unit
        }

        OnStateUpdateLcz(_state)
    }

    private fun OnStateOpen() {
        eLog.DEBUG(TAG, "[OnStateOpen]")

        // Hides the comment, both answer buttons and the countdown label; the title stays visible.
        DialogBodyShow(false, false)
        DialogButtonsShow(false, false, false)
    }

    private fun OnStateIdentificationPeriodStart() {
        eLog.DEBUG(TAG, "[OnStateIdentificationPeriodStart]")

        // Shows the comment and the countdown label but keeps the answer buttons hidden until
        // countDownAction reaches zero.
        DialogBodyShow(title = true, comment = true)
        DialogButtonsShow(true, false, false)
        dialogLabelView.visibility = View.VISIBLE

        // Both runnables are then run at once so the elapsed time and the seconds left show
        // immediately, without waiting for the first 1000 ms delay.
        eUtilsUiThread.RemoveCallback(countDownAction)
        timerUpdateAction.run()
        countDownAction.run()
    }

    private fun OnStateCompleteByMe() {
        eLog.DEBUG(TAG, "[OnStateCompleteByMe]")

        // Hides the comment and both buttons and stops the countdown, so a later tick cannot show
        // the buttons again.
        DialogBodyShow(title = false, comment = false)
        eUtilsUiThread.RemoveCallback(countDownAction)
    }

    private fun OnStateCompleteByPartner() {
        eLog.DEBUG(TAG, "[OnStateCompleteByPartner]")

        // Unlike OnStateCompleteByMe, this keeps both answer buttons visible so the user can still
        // answer.
        DialogBodyShow(title = false, comment = true)
        eUtilsUiThread.RemoveCallback(countDownAction)
    }

    private fun OnStateComplete() {
        DialogBodyShow(false, false)
    }

    private fun OnStateDeclined() {
        DialogBodyShow(false, false)
    }

    /**
     * Writes the texts for each state; the WAIT_PERMISSION, WAIT_PARTNER_ONLINE and CALLING texts
     * go to verificationStatusView, which timerUpdateAction overwrites each second while it runs.
     */
    private fun OnStateUpdateLcz(_state: eViewModelFragmentVerificationCall.eState) {
        when (_state) {
            eViewModelFragmentVerificationCall.eState.OPEN ->
                dialogTitleView.setText(eLocalizationControl.Get("verification_call_incoming"))

            eViewModelFragmentVerificationCall.eState.WAIT_PERMISSION ->
                verificationStatusView.setText(eLocalizationControl.Get("verification_call_status_wait_permission"))

            eViewModelFragmentVerificationCall.eState.WAIT_PARTNER_ONLINE ->
                verificationStatusView.setText(
                    eLocalizationControl.Get(
                        "verification_call_status_wait_partner_online"
                    )
                )

            eViewModelFragmentVerificationCall.eState.CALLING ->
                verificationStatusView.setText(eLocalizationControl.Get("verification_call_status_calling"))

            eViewModelFragmentVerificationCall.eState.ESTABLISH_IDENTIFICATION_PERIOD_START -> OnStateLczIdentificationPeriodStart()

            eViewModelFragmentVerificationCall.eState.COMPLETE_BY_ME ->
                dialogTitleView.text = String.format(
                    eLocalizationControl.Get("verification_call_waiting"),
                    GetViewModel().Partner()?.FullName()
                )

            eViewModelFragmentVerificationCall.eState.COMPLETE_BY_PARTNER ->
                dialogTitleView.text =
                    String.format(
                        eLocalizationControl.Get("verification_call_verify_confirmation_comment"),
                        GetViewModel().Partner()?.FullName()
                    )

            eViewModelFragmentVerificationCall.eState.COMPLETE -> OnStateLczComplete()
            eViewModelFragmentVerificationCall.eState.DECLINED_BY_ME ->
                OnStateLczDeclinedByMe()

            eViewModelFragmentVerificationCall.eState.DECLINED_BY_PARTNER ->
                OnStateLczDeclinedByPartner()

            else -> Unit
        }
    }

    private fun OnStateLczComplete() {
        dialogCaptionView.text = eLocalizationControl.Get("verification_call_complete")
        dialogTitleView.text = String.format(
            eLocalizationControl.Get("verification_call_verify_success_title"),
            GetViewModel().Partner()?.FullName()
        )
    }

    private fun OnStateLczIdentificationPeriodStart() {
        dialogTitleView.text = eLocalizationControl.Get("verification_call_verify_confirmation")

        dialogCommentView.text = String.format(
            eLocalizationControl.Get("verification_call_verify_confirmation_comment"),
            GetViewModel().Partner()?.FullName()
        )

        dialogCaptionView.text = eLocalizationControl.Get("verification_call_actionbar_title")
    }

    /**
     * Fills the declined template as (you, partner) here and as (partner, you) in
     * OnStateLczDeclinedByPartner, so one template serves both directions.
     */
    private fun OnStateLczDeclinedByMe() {
        dialogCaptionView.text = eLocalizationControl.Get("verification_call_failed")

        dialogTitleView.text = String.format(
            eLocalizationControl.Get("verification_call_declined"),
            eLocalizationControl.Get("you"),
            GetViewModel().Partner()?.FullName().toString()
        )
    }

    private fun OnStateLczDeclinedByPartner() {
        dialogCaptionView.text = eLocalizationControl.Get("verification_call_failed")

        dialogTitleView.text = String.format(
            eLocalizationControl.Get("verification_call_declined"),
            GetViewModel().Partner()?.FullName().toString(),
            eLocalizationControl.Get("you")
        )
    }


    /**
     * Despite the parameter names, the title flag sets the comment's visibility and the comment
     * flag sets both answer buttons; the title view is always made visible.
     */
    private fun DialogBodyShow(title: Boolean, comment: Boolean) {
        eLog.DEBUG(TAG, "[DialogBodyShow] _commentOn/$title, _buttonsOn/$comment")

        dialogTitleView.visibility = View.VISIBLE
        dialogCommentView.visibility = if (title) View.VISIBLE else View.GONE

        if (comment) {
            dialogNotVerifyButton.visibility = View.VISIBLE
            dialogVerifyButton.visibility = View.VISIBLE
        } else {
            dialogNotVerifyButton.visibility = View.GONE
            dialogVerifyButton.visibility = View.GONE
        }
    }

    /**
     * timerOn sets the countdown label's visibility; each button has its own flag.
     */
    private fun DialogButtonsShow(timerOn: Boolean, notVerifyOn: Boolean, verifyOn: Boolean) {
        eLog.DEBUG(
            TAG,
            "[DialogButtonsShow] _timerOn/$timerOn, _notVerifyOn/$notVerifyOn, _verifyOn/$verifyOn"
        )

        dialogNotVerifyButton.visibility = if (notVerifyOn) View.VISIBLE else View.GONE
        dialogVerifyButton.visibility = if (verifyOn) View.VISIBLE else View.GONE
        dialogLabelView.visibility = if (timerOn) View.VISIBLE else View.GONE
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion FUNC:
    //region LCZ:
    ////////////////////////////////////////////////////////////////////////////////////////////////
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        dialogCaptionView.text = eLocalizationControl.Get("verification_call_actionbar_title")
        dialogNotVerifyButton.text = eLocalizationControl.Get("verification_call_do_not_verify")
        dialogVerifyButton.text = eLocalizationControl.Get("verification_call_verify")
        dialogTitleView.text = eLocalizationControl.Get("verification_call_incoming")

        GetViewModel().Partner()?.let {
            partnerStatusView.text = eUtilsContact.StateToString(
                it.VerificationType(),
                it.IsAuthorized()
            )
        }
    }

    /**
     * Reads the call straight from the core, not from the view model, and starts from a stopped
     * timer so that only the ESTABLISHED case restarts it.
     */
    private fun UpdateCallStatus() {
        val call = eCore.Get().VerificationControl().Verification() as eVerificationCall

        eUtilsUiThread.RemoveCallback(timerUpdateAction)
        timerRunning = false

        when {
            call.IsState(eVerificationState.IDLE) -> {
                verificationStatusView.text = eLocalizationControl.Get("call_active_idle")
            }

            call.IsState(eVerificationState.ESTABLISHED) -> {
                timerUpdateAction.run()
            }

            else -> {
                // Outgoing call with an online partner shows the outgoing status, with an offline
                // partner the connecting text; any incoming call shows the is-calling text.
                val key = if (call.IsOutgoing()) {
                    if (call.Partner()!!.IsOnline()) "call_active_status_outgoing" else "call_incoming_connecting"
                } else {
                    "call_incoming_is_calling"
                }
                verificationStatusView.text = eLocalizationControl.Get(key)
            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion LCZ:

    companion object {
        /**
         * Countdown length in milliseconds, six seconds, measured from the view model's
         * TimeStart().
         */
        private const val TIME_TO_VERIFY = 6000L

        private const val TAG = "eFragmentVerificationCall"
    }
}
