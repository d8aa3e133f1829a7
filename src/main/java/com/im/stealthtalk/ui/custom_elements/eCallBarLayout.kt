/*
 * Builds a horizontal call bar in code. A contact icon, title and subtitle sit on the left, and
 * four round buttons (mute, speaker, accept, end) are chained back from the right edge. Every
 * refresh reads the current call from eCore's call control and returns without change when there
 * is no call. The owner feeds events in through the public On and Update methods: participant
 * changes, localization, authorization, and mute and speaker state. Accepting a secure call while
 * unauthorized sets a pending flag and asks the registered listener for authorization.
 * OnAuthorizationUpdate then completes the accept, and OnAuthCanceled drops it.
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.call_control.types.eCallParticipant
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.media.enums.eVoiceDirection
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aCall
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactView
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewSmallWhiteRing
import com.im.stealthtalk.ui.utils.eUtilsVector

/**
 * Calls the three-argument constructor with no attributes and default style 0, so the bar is only
 * built from code.
 */
class eCallBarLayout(_context: Context) : ConstraintLayout(_context, null, 0) {

    private val iconView: eContactView
    private val titleView: TextView
    private val subtitleView: TextView
    private val muteBtnView: ImageView
    private val speakerBtnView: ImageView
    private val acceptBtnView: ImageView
    private val endBtnView: ImageView
    /**
     * Assigned by the owner through SetRequestAuthListener. While it is null, authorization
     * requests go nowhere.
     */
    private var requestAuthListener: eRequestAuthListener? = null
    /**
     * Pending-accept flag. It becomes true when accept is tapped on a secure call while
     * unauthorized. It goes back to false in OnAuthorizationUpdate once authorized, or in
     * OnAuthCanceled.
     */
    private var acceptCallOnAuth: Boolean = false

    init {

        val defaultPadding = getResources().getDimensionPixelOffset(R.dimen.padding_default)
        val doublePadding = getResources().getDimensionPixelOffset(R.dimen.padding_default_double)
        val buttonSize = getResources().getDimensionPixelOffset(R.dimen.icon_middle)
        val margin = getResources().getDimensionPixelOffset(R.dimen.margin_default_half)
        // Horizontal padding uses the double value and vertical padding the default one.
        setPadding(doublePadding, defaultPadding, doublePadding, defaultPadding)
        setBackground(ContextCompat.getDrawable(_context, R.color.chat_recent_background))
        iconView = eContactViewSmallWhiteRing(_context)
        titleView = TextView(_context)
        subtitleView = TextView(_context)
        muteBtnView = AppCompatImageView(_context)
        speakerBtnView = AppCompatImageView(_context)
        acceptBtnView = AppCompatImageView(_context)
        endBtnView = AppCompatImageView(_context)
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text))
        subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text))
        // Ids are assigned before any layout params are built, because the constraints below refer
        // to sibling views by these ids.
        iconView.setId(R.id.call_bar_icon)
        titleView.setId(R.id.call_bar_title)
        subtitleView.setId(R.id.call_bar_subtitle)
        muteBtnView.setId(R.id.call_bar_mute_btn)
        speakerBtnView.setId(R.id.call_bar_speaker_btn)
        acceptBtnView.setId(R.id.call_bar_accept_btn)
        endBtnView.setId(R.id.call_bar_end_btn)
        muteBtnView.setImageDrawable(eUtilsVector.GetDrawable(_context, R.drawable.call_inactive_mute_selector))
        muteBtnView.setBackgroundResource(R.drawable.circle_button_selector)
        speakerBtnView.setImageDrawable(eUtilsVector.GetDrawable(_context, R.drawable.call_inactive_speaker_selector))
        speakerBtnView.setBackgroundResource(R.drawable.circle_button_selector)
        acceptBtnView.setImageDrawable(eUtilsVector.GetDrawable(_context, R.drawable.call_bar_action_accept))
        acceptBtnView.setBackgroundResource(R.drawable.circle_button_selector)
        endBtnView.setImageDrawable(eUtilsVector.GetDrawable(_context, R.drawable.call_action_cancel))
        endBtnView.setBackgroundResource(R.drawable.circle_button_selector)
        var layoutParams: ConstraintLayout.LayoutParams
        // The layoutParams variable is reassigned for each child. Each addView receives a fresh
        // instance, so no two children share params.
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.startToStart = ConstraintSet.PARENT_ID
        addView(iconView, layoutParams)
        // Title and subtitle use MATCH_CONSTRAINT width, filling the space between the icon and
        // the mute button. Title bottomToTop subtitle and subtitle topToBottom title stack them
        // vertically between the parent's top and bottom.
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.bottomToTop = R.id.call_bar_subtitle
        layoutParams.startToEnd = R.id.call_bar_icon
        layoutParams.endToStart = R.id.call_bar_mute_btn
        layoutParams.setMarginEnd(margin)
        layoutParams.setMarginStart(margin)
        addView(titleView, layoutParams)
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        layoutParams.topToBottom = R.id.call_bar_title
        layoutParams.startToEnd = R.id.call_bar_icon
        layoutParams.endToStart = R.id.call_bar_mute_btn
        layoutParams.setMarginEnd(margin)
        layoutParams.setMarginStart(margin)
        addView(subtitleView, layoutParams)
        // The buttons chain from right to left. End is pinned to the parent end, accept sits
        // before end, speaker before accept, and mute before speaker. Each is icon_middle square
        // with a half-default end margin. ConstraintLayout lays out a GONE button as zero size, so
        // the visible ones close up toward the end.
        layoutParams = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.endToStart = R.id.call_bar_speaker_btn
        layoutParams.setMarginEnd(margin)
        addView(muteBtnView, layoutParams)
        layoutParams = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.endToStart = R.id.call_bar_accept_btn
        layoutParams.setMarginEnd(margin)
        addView(speakerBtnView, layoutParams)
        layoutParams = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.endToStart = R.id.call_bar_end_btn
        layoutParams.setMarginEnd(margin)
        addView(acceptBtnView, layoutParams)
        layoutParams = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.endToEnd = ConstraintSet.PARENT_ID
        addView(endBtnView, layoutParams)
        // Tapping the bar anywhere the buttons don't take the click opens the call screen.
        setOnClickListener { aCall.Start(_context) }
        muteBtnView.setOnClickListener {
            // When MediaControl returns null, the tap does nothing. The button's activated look
            // changes only through UpdateVoiceMuteSwitch, not here.
            val mediaControl = eCore.Get().MediaControl()
                    ?: return@setOnClickListener
            mediaControl.VoiceMuteToggle()
        }
        speakerBtnView.setOnClickListener {
            val mediaControl = eCore.Get().MediaControl()
                    ?: return@setOnClickListener
            mediaControl.SpeakerphoneToggle()
        }
        // Accept does nothing when there is no current call.
        acceptBtnView.setOnClickListener {
            if (!eCore.Get().CallControl().HasCall()) {
                return@setOnClickListener
            }

            // A non-secure call, or a secure one when already authorized, opens the call screen in
            // a new task and accepts at once. A secure call while unauthorized sets
            // acceptCallOnAuth and asks the listener for authorization. OnAuthorizationUpdate
            // later finishes the accept.
            if (!eCore.Get().CallControl().CallCurrent().IsSecure() || eCore.Get().AuthControl().IsAuthorized()) {
                aCall.Start(getContext(), Intent.FLAG_ACTIVITY_NEW_TASK)
                eCore.Get().CallControl().CallInAccept()
            } else {
                acceptCallOnAuth = true
                RequestAuth()
            }
        }
        // End stops the current call without checking HasCall first.
        endBtnView.setOnClickListener { eCore.Get().CallControl().CallStop() }
        // Fills the bar from the current call, if any, as soon as it is built.
        UpdateCallState()
    }

    fun SetRequestAuthListener(_requestAuthListener: eRequestAuthListener) {
        requestAuthListener = _requestAuthListener
    }

    /**
     * Drops a pending accept, so a later authorization update does not accept the call.
     */
    fun OnAuthCanceled() {
        acceptCallOnAuth = false
    }

    /**
     * Refreshes the header, then the buttons, then the subtitle. Each step checks HasCall on its
     * own.
     */
    fun UpdateCallState() {
        UpdateCallHeader()
        UpdateCallControlButtons()
        UpdateCallStatus()
    }

    /**
     * Runs the deferred accept at most once per request, because the flag is cleared before the
     * call screen starts. This path starts the call screen with the application context and passes
     * no extra flag.
     */
    fun OnAuthorizationUpdate() {
        if (acceptCallOnAuth && eCore.Get().AuthControl().IsAuthorized()) {
            acceptCallOnAuth = false
            aCall.Start(eApplication.ApplicationContext())
            eCore.Get().CallControl().CallInAccept()
        }
    }

    /**
     * Reloads the localized subtitle and header text. Button visibility is left unchanged.
     */
    fun OnLocalizationUpdate() {
        UpdateCallStatus()
        UpdateCallHeader()
    }

    /**
     * Any single participant change redraws the whole header, while the subtitle and buttons keep
     * their state.
     */
    fun OnParticipantUpdate(_participantId: Int) {
        UpdateCallHeader()
    }

    /**
     * A new participant list refreshes the header, buttons and subtitle together.
     */
    fun OnParticipantsUpdate(_participants: List<eCallParticipant>) {
        UpdateCallState()
    }

    /**
     * The activated state selects the look from the mute selector drawable.
     */
    fun UpdateVoiceMuteSwitch(_isMuteEnabled: Boolean) {
        muteBtnView.setActivated(_isMuteEnabled)
    }

    /**
     * Only SPEAKER shows the speaker button as active. OFF, NORMAL, HEADSET and BLUETOOTH_HEADSET
     * all show it inactive.
     */
    fun UpdateSpeakerSwitch(_voiceDirection: eVoiceDirection) {
        when (_voiceDirection) {
            eVoiceDirection.OFF, eVoiceDirection.NORMAL, eVoiceDirection.BLUETOOTH_HEADSET, eVoiceDirection.HEADSET -> speakerBtnView.setActivated(false)
            eVoiceDirection.SPEAKER -> speakerBtnView.setActivated(true)
        }
    }

    /**
     * Group calls get a fixed group avatar and localized title. Other calls show the partner's
     * avatar and name.
     */
    private fun UpdateCallHeader() {
        if (!eCore.Get().CallControl().HasCall()) {
            return
        }
        if (eCore.Get().CallControl().CallCurrent().IsGroup()) {
            UpdateGroupCall()
        } else {
            UpdateSinglePartnerCall()
        }
    }

    /**
     * The subtitle follows the call state. Idle and active get their own texts. Otherwise an
     * outgoing call shows the outgoing text when the partner is online, or the connecting text
     * when offline. Incoming and wait-auth calls show the is-calling text, and any other state
     * keeps call_active_call_active.
     */
    private fun UpdateCallStatus() {
        if (!eCore.Get().CallControl().HasCall()) {
            return
        }
        val bZRTCCallCurrent = eCore.Get().CallControl().CallCurrent()
        if (bZRTCCallCurrent.IsIdle()) {
            subtitleView.setText(eLocalizationControl.Get("call_active_idle"))
        } else if (bZRTCCallCurrent.IsActive()) {
            subtitleView.setText(eLocalizationControl.Get("call_active_call_active"))
        } else {
            val fingerprintPartner: eABRecord?
            var localizationResourceName = "call_active_call_active"
            if (bZRTCCallCurrent.IsOutgoing()) {
                fingerprintPartner = bZRTCCallCurrent.Partner()
                // The !! requires an outgoing call to have a partner record.
                localizationResourceName = if (fingerprintPartner!!.IsOnline()) "call_active_status_outgoing" else "call_incoming_connecting"
            } else if (bZRTCCallCurrent.IsIncoming() || bZRTCCallCurrent.IsWaitAuth()) {
                localizationResourceName = "call_incoming_is_calling"
            }
            subtitleView.setText(eLocalizationControl.Get(localizationResourceName))
        }
    }

    private fun UpdateGroupCall() {
        iconView.SetGroupImageRes(R.drawable.group_chat_avatar_inner_dark)
        titleView.setText(eLocalizationControl.Get("call_active_group_call"))
    }

    /**
     * A null partner leaves the previous icon and title in place.
     */
    private fun UpdateSinglePartnerCall() {
        if (!eCore.Get().CallControl().HasCall()) {
            return
        }
        val abRecord = eCore.Get().CallControl().CallCurrent().Partner()
        if (abRecord != null) {
            iconView.Update(abRecord)
            titleView.setText(abRecord.FullName())
        }
    }

    /**
     * Button visibility follows the call state. Idle hides all four buttons. Active shows mute,
     * speaker and end. Any other state shows end, plus accept only when the call is incoming or
     * waiting for auth, so an outgoing call still connecting shows only end.
     */
    private fun UpdateCallControlButtons() {
        if (!eCore.Get().CallControl().HasCall()) {
            return
        }
        val bZRTCCallCurrent = eCore.Get().CallControl().CallCurrent()
        if (bZRTCCallCurrent.IsIdle()) {
            muteBtnView.setVisibility(View.GONE)
            speakerBtnView.setVisibility(View.GONE)
            endBtnView.setVisibility(View.GONE)
            acceptBtnView.setVisibility(View.GONE)
        } else if (bZRTCCallCurrent.IsActive()) {
            muteBtnView.setVisibility(View.VISIBLE)
            speakerBtnView.setVisibility(View.VISIBLE)
            endBtnView.setVisibility(View.VISIBLE)
            acceptBtnView.setVisibility(View.GONE)
        } else {
            muteBtnView.setVisibility(View.GONE)
            speakerBtnView.setVisibility(View.GONE)
            endBtnView.setVisibility(View.VISIBLE)
            if (bZRTCCallCurrent.IsIncoming() || bZRTCCallCurrent.IsWaitAuth()) {
                acceptBtnView.setVisibility(View.VISIBLE)
            } else {
                acceptBtnView.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The listener is copied to a local before the safe call. With no listener the request is
     * dropped, and acceptCallOnAuth stays true until OnAuthCanceled.
     */
    private fun RequestAuth() {
        val requestAuthListenerTmp = requestAuthListener
        requestAuthListenerTmp?.RequestAuth()
    }

    /**
     * Callback the bar fires when a secure incoming call is accepted while unauthorized. The
     * pending accept is resolved only by a later OnAuthorizationUpdate or OnAuthCanceled.
     */
    interface eRequestAuthListener {
        fun RequestAuth()
    }
}
