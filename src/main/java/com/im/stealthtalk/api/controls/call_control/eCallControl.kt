/*
 * Keeps track of at most one voice call and links the app to the native call engine. Outgoing
 * calls are checked for rights, online state and permission, then requested with a JNI event.
 * Events coming back from the native side go through OnJNIEventHandle, which creates, updates or
 * removes the single eCall held in callCurrent. Many handlers act only when the event's call id
 * matches the held call's id. Init and Done start and stop the cellular call listener, and Done
 * also disposes of any call still held.
 */
package com.im.stealthtalk.api.controls.call_control

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.analitics.eTracker.eAction
import com.im.stealthtalk.api.controls.call_control.enums.eCallEndReason
import com.im.stealthtalk.api.controls.call_control.enums.eCallSource
import com.im.stealthtalk.api.controls.call_control.enums.eCallUserAttachResult
import com.im.stealthtalk.api.controls.call_control.enums.eCellularCallState
import com.im.stealthtalk.api.controls.call_control.gsm.eCellularCallStateListener
import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRightType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.call.eEventCallActiveDebugInfo
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.eEventTemp
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveConnectionStateUpdate
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveDebugInfo
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveParticipantAdd
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveParticipantRemove
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveParticipantUpdate
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveRestart
import com.im.stealthtalk.jni.events.call.eJNIEventCallCellularCallState
import com.im.stealthtalk.jni.events.call.eJNIEventCallEstablished
import com.im.stealthtalk.jni.events.call.eJNIEventCallInStarted
import com.im.stealthtalk.jni.events.call.eJNIEventCallOfflineCallId
import com.im.stealthtalk.jni.events.call.eJNIEventCallOutStart
import com.im.stealthtalk.jni.events.call.eJNIEventCallOutStarted
import com.im.stealthtalk.jni.events.call.eJNIEventCallStop
import com.im.stealthtalk.jni.events.call.eJNIEventCallStopped
import com.im.stealthtalk.jni.events.context.eJNIEventContextIsActionPossible
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.media.eJNIEventMediaOutputTalkingUserAdd
import com.im.stealthtalk.jni.events.media.eJNIEventMediaOutputTalkingUserRemove
import com.im.stealthtalk.jni.events.temp.eJNIEventTemp
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemBillingExpired
import com.im.stealthtalk.utils.eUtilsConst

class eCallControl {

    companion object {
        private const val TAG = "eCallControl"
    }

    /**
     * The only call tracked; null means no call. OnCallOutStarted, OnCallInStarted and
     * OnCallActiveRestart set it. CallStop, OnCallStopped and Done clear it, each only after
     * calling Done on the eCall.
     */
    private var callCurrent: eCall? = null

    /**
     * Created on first access and given this control as its argument, so Init normally builds it;
     * calling Done before Init would construct it just to shut it down.
     */
    private val cellularCallListener by lazy {
        eCellularCallStateListener(this)
    }

    fun Init() {
        eLog.DEBUG(TAG, "[Init] ")
        cellularCallListener.Init()
    }

    fun Done() {
        cellularCallListener.Done()

        callCurrent?.Done()
        callCurrent = null
    }

    /**
     * Returns false only when an address-book record exists and the native context reports the
     * action as not possible. Every other path returns true, including the alarm paths and the
     * permission request whose result arrives later, so true means the request was handled, not
     * that a call started. With no record for _uid, the rights check is skipped.
     */
    fun CallOutStart(_uid: Int, _isProtected: Boolean, _source: eCallSource): Boolean {

        eLog.DEBUG(TAG, "[CallOutStart]")

        // check if call is possible
        val record = eCore.Get().AddressBookControl().Records().FindByUid(_uid)
        if (record != null) {
            // For example, _isProtected = true checks CALL_INDIVIDUAL_SECURE, and false checks
            // CALL_INDIVIDUAL_REGULAR.
            val userRightType = if (_isProtected) eUserRightType.CALL_INDIVIDUAL_SECURE else eUserRightType.CALL_INDIVIDUAL_REGULAR
            val isPossible = eCore.EventSend(eJNIEventContextIsActionPossible(record.UidTRI(), userRightType.ToValue()))

            if (!isPossible)
                return false
        }

        // Keeps the one-call rule: a second outgoing call is refused with an alarm while one is
        // held.
        if (callCurrent != null) {
            eCore.ShowAlarm(eLocalizationControl.Get("call_outgoing_impossible_has_call"))
            return true
        }

        if (!eCore.Get().LobbyControl().IsOnline()) {
            eCore.ShowAlarm(eLocalizationControl.Get("call_outgoing_impossible_no_internet"))
            return true
        }
        // The listener can run after this method has returned, so the record is fetched again
        // inside it and reflects the address book at the moment the result arrives.
        eCore.Get().PermissionManager().Check(ePermission.CALL, object : ePermissionCheckListener {
            override fun OnPermissionCheckResult(_permissions: ePermission, all_granted: Boolean) {
                if (all_granted) {
                    val partnerRecord = eCore.Get().AddressBookControl().Records().FindByUid(_uid)
                    // If the record has disappeared by then, nothing happens and no alarm is
                    // shown.
                    if (partnerRecord != null) {
                        if (!partnerRecord.IsPartner()) {
                            eCore.ShowAlarmTag("user_not_partner")
                        } else {
                            // callCurrent is not set here; it is only created when the native side
                            // answers with an out-started event handled by OnCallOutStarted.
                            // Tracking happens only if the native side accepts the request.
                            if (eCore.EventSend(eJNIEventCallOutStart(partnerRecord.UidTRI(), _isProtected))) {
                                TrackCallStartEvent(_isProtected, _source)
                            }  else {
                                eLog.ERROR(TAG, "Call out start failed(JNI - rejected)")
                            }
                        }
                    }
                } else {
                    eCore.ShowAlarm(eLocalizationControl.Get("call_outgoing_impossible_no_permission"))
                }
            }
        })

        return true
    }
    /**
     * UNKNOWN is skipped silently, while any source other than the four listed throws
     * IllegalStateException. For example, secure = true with USER_CHAT tracks ST_CALL_ST_USR_CHAT,
     * and secure = false with USER_CHAT tracks ST_CALL_SEC_USR_CHAT.
     */
    fun TrackCallStartEvent(secure: Boolean, source: eCallSource) {
        if (source == eCallSource.UNKNOWN) return
        val action = if (secure) {
            when (source) {
                eCallSource.CONTACT_LIST -> eAction.ST_CALL_ST_CLIST
                eCallSource.CONTACT_LIST_CONTEXT -> eAction.ST_CALL_ST_CLIST_CNTX
                eCallSource.USER_INFO -> eAction.ST_CALL_ST_USR_INFO
                eCallSource.USER_CHAT -> eAction.ST_CALL_ST_USR_CHAT
                else -> throw IllegalStateException()
            }

        } else {
            when (source) {
                eCallSource.CONTACT_LIST -> eAction.ST_CALL_SEC_CLIST
                eCallSource.CONTACT_LIST_CONTEXT -> eAction.ST_CALL_SEC_CLIST_CNTX
                eCallSource.USER_INFO -> eAction.ST_CALL_SEC_USR_INFO
                eCallSource.USER_CHAT -> eAction.ST_CALL_SEC_USR_CHAT
                else -> throw IllegalStateException()
            }
        }
        eTracker.TrackSimpleEvent(action)
    }

    fun CallInAccept() {
        // Does nothing when no call is held.
        callCurrent?.Accept()
    }

    /**
     * Sends the stop request to the native side first, while the id is still available, then stops
     * the call locally with BY_ME and clears it. A later stopped event for the same id finds no
     * call, so it only shows its cause message.
     */
    fun CallStop() {
        eLog.DEBUG(TAG, "[CallStop]")

        if (callCurrent != null) {
            eLog.DEBUG(TAG,"[CallStop] call exists")

            val callId = callCurrent!!.CallId()

            eCore.EventSend(eJNIEventCallStop(callId))
            eLog.DEBUG(TAG,"[CallStop] jni event processed")

            callCurrent!!.Stop(eCallEndReason.BY_ME)
            callCurrent!!.Done()
            callCurrent = null
        }
    }

    /**
     * The attach action is tracked before the attempt, whatever its result. With no call, nothing
     * is tracked and FAIL_OTHER is returned.
     */
    fun CallActiveAttachUser(uid: Int): eCallUserAttachResult {
        if (callCurrent != null) {
            if (callCurrent!!.IsSecure())
                eTracker.TrackSimpleEvent(eAction.ST_CALL_ST_USR_ATCH_DONE)
            else
                eTracker.TrackSimpleEvent(eAction.ST_CALL_SEC_USR_ATCH_DONE)
        }
        return callCurrent?.UserAttachStart(uid) ?: eCallUserAttachResult.FAIL_OTHER
    }

    fun OnCallCellularStateUpdate(_state: eCellularCallState) {
        eLog.DEBUG(TAG, "[OnCallCellularStateUpdate] _state/" +_state)
        // Passes the cellular state to the native side as its numeric value.
        eCore.EventSend(eJNIEventCallCellularCallState(_state.ToValue()))
    }

    // dispatches JNI events by their numeric type
    fun OnJNIEventHandle(_ev: eJNIEvent){
        // Types not listed are ignored. Each handler gets the event cast to its own event class,
        // so a type value has to stay paired with the matching handler.
        when (_ev.type){
            1 -> OnTemp(_ev.Cast())
            1009 -> OnTalkingUserAdd(_ev.Cast())
            1010 -> OnTalkingUserRemove(_ev.Cast())
            1803 -> OnCallOutStarted(_ev.Cast())
            1804 -> OnCallInStarted(_ev.Cast())
            1805 -> OnCallStopped(_ev.Cast())
            1806 -> OnCallEstablished(_ev.Cast())
            1808 -> OnCallParticipantAdd(_ev.Cast())
            1809 -> OnCallParticipantRemove(_ev.Cast())
            1811 -> OnCallIdUpdate(_ev.Cast())
            1812 -> OnCallActiveParticipantUpdate(_ev.Cast())
            1813 -> OnCallActiveConnectionStateUpdate(_ev.Cast())
            1814 -> OnCallActiveRestart(_ev.Cast())
            10 -> OnCallActiveDebugInfo(_ev.Cast())
        }
    }

    /**
     * Forwards the debug statistics to the UI event router field by field, whether or not a call
     * is held.
     */
    private fun OnCallActiveDebugInfo(info: eJNIEventCallActiveDebugInfo) {
        eEventRouter.Send(
            eEventCallActiveDebugInfo(
                info.uidTRI, info.percLost, info.percSkipped, info.percDropped, info.lockCount, info.offset, info.filled,
                info.mode
            )
        )
    }

    /**
     * With no call, a new outgoing call is built from the event. If a call is held and is offline,
     * it takes the native call id. Otherwise the event is dropped to keep a single call.
     */
    private fun OnCallOutStarted(_started: eJNIEventCallOutStarted) {
        if (callCurrent == null) {
            callCurrent = eCall()
            callCurrent!!.InitAsOutgoing(_started.callId, _started.isSecure, _started.participants)
        } else {
            if (callCurrent!!.IsOffline()) {
                callCurrent!!.CallId(_started.callId)
            } else {
                eLog.DEBUG(TAG, "Only one call allowed. Skip outgoing call")            }
        }
    }

    private fun OnCallInStarted(_event: eJNIEventCallInStarted) {
        eLog.DEBUG(TAG, "[OnCallInStarted] callId/" + _event.callId)

        // An incoming call that arrives while another is held is dropped only on this side; no
        // stop request is sent to the native side.
        if (callCurrent == null) {
            callCurrent = eCall()
            callCurrent!!.InitAsIncoming(_event.callId, _event.isSecure, _event.participants, _event.isOffline)
        } else{
            eLog.DEBUG(TAG, "Only one call allowed. Skip incoming call")
        }
    }

    private fun OnCallIdUpdate(_event: eJNIEventCallOfflineCallId) {
        eLog.DEBUG(TAG, "[OnCallIdUpdate]")
        if (callCurrent != null) {
            eLog.DEBUG(TAG, "[OnCallIdUpdate] call exist")

            // Only an invalid id is replaced, so a valid id already set is never overwritten by
            // this event.
            if (eUtilsConst.IsNotValidId(callCurrent!!.CallId())) {
                eLog.DEBUG(TAG, "[OnCallIdUpdate] setup call Id")
                callCurrent!!.CallId(_event.callId)
            }
        }
    }

    private fun OnCallParticipantAdd(_event: eJNIEventCallActiveParticipantAdd) {
        // Unlike the participant update, add and remove are not filtered by call id and apply to
        // whatever call is held.
        callCurrent?.OnJNIEventParticipantAdd(_event.uidTRI, _event.firstName, _event.lastName, _event.logo, _event.isAuthorized, _event.isAttaching)
    }

    private fun OnCallParticipantRemove(_event: eJNIEventCallActiveParticipantRemove) {
        callCurrent?.OnJNIEventParticipantRemove(_event.uidTRI, _event.isAttaching)
    }

    private fun OnCallStopped(_event: eJNIEventCallStopped) {
        // The cause message is chosen and shown before the call id is checked, so it appears even
        // when no call is held or the ids differ.
        val cause = eCallEndReason.FromValue(_event.cause)

        eLog.DEBUG(TAG, "[OnCallStopped] with cause " +cause)

        // Causes not listed here, such as BY_ME, map to null and show nothing. UNDEF reuses the
        // system message.
        val str = when (cause) {
            eCallEndReason.BY_PARTNER -> eLocalizationControl.Get("call_end_by_partner")
            eCallEndReason.BY_PARTNER_BUSY -> eLocalizationControl.Get("call_end_by_partner_busy")
            eCallEndReason.BY_TIMEOUT -> eLocalizationControl.Get("call_end_by_timeout")
            eCallEndReason.BY_DISCONNECT -> eLocalizationControl.Get("call_end_by_disconnect")
            eCallEndReason.BY_AUTH_DROPPED -> eLocalizationControl.Get("call_end_by_auth_dropped")
            eCallEndReason.BY_CELLULAR_CALL -> eLocalizationControl.Get("call_end_cellular_call")
            eCallEndReason.BY_SYSTEM -> eLocalizationControl.Get("call_end_by_system")
            eCallEndReason.BY_HAS_NO_RIGHTS -> eLocalizationControl.Get("billing_read_only_action_call")
            eCallEndReason.UNDEF -> eLocalizationControl.Get("call_end_by_system")
            else -> null
        }

        if (str != null) {
            // For BY_HAS_NO_RIGHTS the string only acts as a gate: a billing-expired notification
            // is posted instead of the alarm.
            if (cause == eCallEndReason.BY_HAS_NO_RIGHTS) {
                // If InAppNotificationsControl returns null, nothing is posted.
                eCore.Get().InAppNotificationsControl()?.NotificationPost(
                    eInAppNotificationItemBillingExpired()
                )
            } else {
                eCore.ShowAlarm(str)
            }
        }

        eLog.DEBUG(TAG, "[OnCallStopped] call current exist/" +(callCurrent != null) +
                ", id = " +(callCurrent?.CallId()?: -3))

        if (callCurrent != null) {
            // Only the matching call is torn down. For example, with held id 7 and event id 9, the
            // message is shown but call 7 stays.
            if (callCurrent!!.CallId() == _event.callId) {
                callCurrent!!.Stop(cause)
                callCurrent!!.Done()
                callCurrent = null
            }
        }
    }

    private fun OnCallEstablished(_event: eJNIEventCallEstablished) {
        if (callCurrent != null) {
            // An offline call takes the event's id first, so the match check below always passes
            // for it.
            if (callCurrent!!.IsOffline()) {
                callCurrent!!.CallId(_event.callId)
            }

            if (callCurrent!!.CallId() == _event.callId) {
                callCurrent!!.Establish()
            }
        }
    }

    private fun OnCallActiveParticipantUpdate(_event: eJNIEventCallActiveParticipantUpdate) {
        // Participant updates for a different call id are ignored.
        if (callCurrent != null &&  callCurrent?.CallId() == _event.callId) {
            callCurrent?.OnJNIEventParticipantUpdate(_event.uidTRI, _event.isAuthorized, _event.isOnlineByMedia)
        }
    }

    private fun OnCallActiveConnectionStateUpdate(_event: eJNIEventCallActiveConnectionStateUpdate) {
        // Ignored unless the ids match and the call is active.
        if (callCurrent == null || callCurrent!!.CallId() != _event.callId)
            return

        if (!callCurrent!!.IsActive())
            return

        callCurrent?.OnJNIEventWaitConnection(_event.isOnline)
    }

    private fun OnCallActiveRestart(_event: eJNIEventCallActiveRestart) {
        // With no call and a non-empty participant list, the call is rebuilt directly as active. A
        // null or empty list creates nothing. For a held call with the same id, the list is passed
        // through as it is, even if it is null.
        if (callCurrent == null && (_event.participants?.size ?: 0) > 0) {
            callCurrent = eCall()
            callCurrent!!.InitAsActive(_event.callId, _event.participants!!)
        } else if (callCurrent != null) {
            if (callCurrent!!.CallId() == _event.callId) {
                callCurrent!!.OnJNICallActiveRestart(_event.participants)
            }
        }
    }

    /**
     * Applies to the current call; with none, the event is ignored.
     */
    private fun OnTalkingUserAdd(_ev: eJNIEventMediaOutputTalkingUserAdd) {
        callCurrent?.TalkingAdd(_ev.uidTRI)
    }

    private fun OnTalkingUserRemove(_ev: eJNIEventMediaOutputTalkingUserRemove) {
        callCurrent?.TalkingRemove(_ev.uidTRI)
    }

    private fun OnTemp(_ev: eJNIEventTemp){
        // Forwards the average capture packet period to the UI router, independent of any call.
        eEventRouter.Send(eEventTemp(_ev.avgCapturePacketPeriod))
    }

    fun HasCall(): Boolean { return callCurrent != null }

    /**
     * Precondition: HasCall() must be true; with no call, the non-null assertion throws
     * NullPointerException.
     */
    fun CallCurrent(): eCall { return callCurrent!! }

}
