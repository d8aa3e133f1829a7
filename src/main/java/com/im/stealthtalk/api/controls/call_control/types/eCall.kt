/*
 * Tracks a single voice call, from setup as incoming, outgoing or already active until teardown,
 * along with its participant list, who is talking, timestamps and the secure and group flags.
 * Native call callbacks (the OnJNI methods) and router events drive changes to this state. Each
 * change goes through State, which broadcasts it, and participant changes are re-broadcast so
 * other listeners can follow. Incoming calls are handled by an eOperationCallIncoming held in
 * operation, and the media service is started or stopped around the call. Done must run last,
 * since it unregisters the listener and resets everything.
 */
package com.im.stealthtalk.api.controls.call_control.types

import android.content.Intent

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.call_control.enums.eCallActiveRestartingState
import com.im.stealthtalk.api.controls.call_control.enums.eCallEndReason
import com.im.stealthtalk.api.controls.call_control.enums.eCallState
import com.im.stealthtalk.api.controls.call_control.enums.eCallUserAttachResult
import com.im.stealthtalk.api.controls.call_control.operations.eOperationCallIncoming
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRightType
import com.im.stealthtalk.api.controls.notifications_control.notifications.call.eNotificationCallActive
import com.im.stealthtalk.api.controls.notifications_control.notifications.call.eNotificationCallIncoming
import com.im.stealthtalk.api.controls.notifications_control.notifications.call.eNotificationCallOutgoing
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.api.media.types.eCtrlCallAudioFocus
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.call.eEventCallActionConnectionStateUpdate
import com.im.stealthtalk.events.call.eEventCallActiveParticipantDelete
import com.im.stealthtalk.events.call.eEventCallActiveTalkingAdd
import com.im.stealthtalk.events.call.eEventCallActiveTalkingDelete
import com.im.stealthtalk.events.call.eEventCallParticipantAdd
import com.im.stealthtalk.events.call.eEventCallParticipantsUpdate
import com.im.stealthtalk.events.call.eEventCallStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.call.eJNICallParticipant
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveUserAttach
import com.im.stealthtalk.jni.events.context.eJNIEventContextIsActionPossible
import com.im.stealthtalk.ui.activities.aCall
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eCall : eEventListener, eOperationOwner {
//region Data
    private var callId = -1
    /**
     * Current call phase, which gates Accept, Establish, the lobby and authorization handlers,
     * NotificationUpdate and the Is getters. Change it only through State so that listeners are
     * told.
     */
    private var state = eCallState.IDLE

    private var participantsCount = 0

    /**
     * Ordered participant list. Partner reads element 0, so order matters. The add and attach
     * paths skip uids already present, but the InitAs methods and OnJNICallActiveRestart append
     * without checking.
     */
    private val participants : MutableList<eCallParticipant> = ArrayList()
    /**
     * Uids of participants now talking; TalkingRemove drops only the first matching entry.
     */
    private val talking : MutableList<Int> = ArrayList()

    private var isOffline = false

    /**
     * Wall-clock time when the call object was set up as incoming, outgoing or active.
     */
    private var callStartTime = 0L
    /**
     * Time the call became active (Accept or Establish); stays 0 while ringing or dialing.
     */
    private var callActiveTimeStart = 0L

    private var isSecure = false
    private var isGroup = false
    private var restartingState = eCallActiveRestartingState.UNDEFINED

    /**
     * Set only to the incoming-call operation. It is cleared on completion or failure, after which
     * Accept, Stop's reject and the ringing stops do nothing.
     */
    private var operation : eOperation? = null
    private var isMediaServiceStopped = false

    /**
     * Passes this call to the audio focus helper. Done abandons focus using the call state, so the
     * helper lives as long as the call.
     */
    val audioFocusControl = eCtrlCallAudioFocus(this)
//endregion

//region Init/Done
    init {
        // Audio focus control is initialised as soon as the call object is created, before any
        // InitAs method runs.
        audioFocusControl.Init()
    }
//endregion

//region Actions
//region Common
    fun InitAsIncoming(_callId : Int, _isSecure : Boolean, _participants : Collection<eJNICallParticipant>?, _isOffline : Boolean) {
        // Registers with the router before sending participant add events, so this call's own
        // listener is already active when they go out.
        eLog.DEBUG("eCall", "[InitAsIncoming] _callId/$_callId")
        eEventRouter.Register(this)
        _participants?.forEach {
            participants.add(eCallParticipant(it))
            eEventRouter.Send(eEventCallParticipantAdd(it.uidTRI, it.isAuthorized))
        }
        callId = _callId
        isSecure = _isSecure
        isOffline = _isOffline
        // Group means two or more listed participants. For example, one participant gives a
        // one-to-one call, and two give a group call.
        isGroup = participants.size >= 2
        callStartTime = System.currentTimeMillis()

        // State is set before the operation starts, so the operation and listeners see INCOMING
        // from the start.
        State(eCallState.INCOMING)
        // The operation receives this call as its owner, and its completion or failure callbacks
        // clear the field below.
        operation = eOperationCallIncoming(this)
        (operation as eOperationCallIncoming).Start()
    }

    fun InitAsOutgoing(_callId : Int, _isSecure : Boolean, _participants : Collection<eJNICallParticipant>?) {
        eLog.DEBUG("eCall", "[$callId][InitAsOutgoing] callId/$_callId")
        eEventRouter.Register(this)
        _participants?.forEach {
            participants.add(eCallParticipant(it))
            eEventRouter.Send(eEventCallParticipantAdd(it.uidTRI, it.isAuthorized))
        }
        callActiveTimeStart = 0L
        callStartTime = System.currentTimeMillis()
        callId = _callId
        isSecure = _isSecure
        isGroup = participants.size >= 2

        // OUTGOING must be set before MediaServiceStart, because the service intent's outgoing
        // extra is computed from state == OUTGOING.
        State(eCallState.OUTGOING)
        MediaServiceStart()
        // The call screen is launched from the application context, not an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is required.
        aCall.Start(eApplication.ApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun InitAsActive(_callId : Int, _participants : Collection<eJNICallParticipant>) {
        eEventRouter.Register(this)
        callId = _callId
        _participants.forEach {
            participants.add(eCallParticipant(it))
            eEventRouter.Send(eEventCallParticipantAdd(it.uidTRI, it.isAuthorized))
        }
        isGroup = participants.size >= 2
        callStartTime = System.currentTimeMillis()

        // Set before MediaServiceStart, so the outgoing extra is false for a call joined already
        // active.
        State(eCallState.OUTGOING_ACTIVE)
        MediaServiceStart()
    }

    fun Done() {
        eLog.DEBUG("eCall", "[$callId][Done]")

        // Stop media service
        eMediaService.Instance()?.Stop()

        // Unregister event listener
        eEventRouter.Unregister(this)

        // Reset all data
        callId = -1
        isSecure = false
        isGroup = false
        callActiveTimeStart = 0L
        participantsCount = 0
        isOffline = false
        participants.clear()

        // Default state of speakerphone is off
        if ((eCore.Get().MediaControl()?.IsSpeakerphoneOn() == true)) {
            // Toggles are used because the media control exposes no setter; each toggle runs only
            // when the flag is on, so the result is always off.
            eCore.Get().MediaControl()?.SpeakerphoneToggle()
        }

        // Default state of mute is off
        if ((eCore.Get().MediaControl()?.IsVoiceMuted() == true)) {
            eCore.Get().MediaControl()?.VoiceMuteToggle()
        }

        with(audioFocusControl) {
            if (IsAudioFocusGranted())
                // The flag tells the helper whether the call was still ringing. This reads state
                // before it is reset, so the IDLE assignment must stay last.
                AudioFocusAbandon(state == eCallState.STARTING_INCOMING || state == eCallState.INCOMING)
        }
        state = eCallState.IDLE
    }

    /**
     * Replaces the participant list with the new set without sending add events for it, then goes
     * through Establish to move the state to active.
     */
    fun OnJNICallActiveRestart(participants : Collection<eJNICallParticipant>?) {
        eLog.DEBUG("eCall", "[$callId][OnJNIRestart]")
        this.participants.clear()
        participants?.let {
            it.forEach { this.participants.add(eCallParticipant(it)) }
        }
        Establish()
    }

    /**
     * Checks run in order: already in the call, then the user right, then the native attach
     * request. Only the first and last failures raise an alarm.
     */
    fun UserAttachStart(uidTRI : Int) : eCallUserAttachResult {
        if (participants.firstOrNull { it.uidTRI == uidTRI } != null) {
            eCore.ShowAlarm("[$callId] User already in call")
            return eCallUserAttachResult.FAIL_OTHER
        } else {
            // The right checked depends on the call type, for example a secure call needs
            // CALL_GROUP_SECURE for the invited user.
            val right = if (isSecure) eUserRightType.CALL_GROUP_SECURE else eUserRightType.CALL_GROUP_REGULAR
            if (!eCore.EventSend(eJNIEventContextIsActionPossible(uidTRI, right.ToValue())))
                return eCallUserAttachResult.FAIL_ACTION_RESTRICTED
            else {
                if (!eCore.EventSend(eJNIEventCallActiveUserAttach(callId, uidTRI))) {
                    eCore.ShowAlarm("[$callId] Can't attach user")
                    return eCallUserAttachResult.FAIL_OTHER
                }
                return eCallUserAttachResult.SUCCESS
            }
        }
    }
//endregion

//region Incoming
    fun RingingStop() {
        if (state == eCallState.INCOMING)
            // Stops ringing only while still INCOMING and only when the held operation is the
            // incoming one.
            operation.let { if (it is eOperationCallIncoming) it.StopRinging() }
    }

    fun OnJNIEventWaitConnection(isOnline : Boolean) {
        eLog.DEBUG("eCall", "[OnJNIEventWaitConnection] isOnline/$isOnline")
        // The connection state goes both to the extra-sound control, which produces audible cues,
        // and to router listeners.
        eMediaService.Instance()?.ExtraSoundControl()?.ConnectionStateUpdate(isOnline)
        eEventRouter.Send(eEventCallActionConnectionStateUpdate(isOnline))
    }

    fun OnJNIEventParticipantUpdate(uidTRI : Int, isAuthorized : Boolean, isOnlineByMedia : Boolean) {
        eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] uidTRI/$uidTRI and _isAuthorized/$isAuthorized and _isOnlineByMedia/$isOnlineByMedia")
        // Only an existing participant is updated; an unknown uid is ignored, but the connection
        // check below still runs.
        participants.firstOrNull { it.uidTRI == uidTRI }?.let {
            eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] apply")
            it.isAuthorized = isAuthorized
            it.isOnlineByMedia = isOnlineByMedia
            // Any media or authorization update ends the participant's attaching phase.
            it.isAttaching = false

            eEventRouter.Send(eEventCallParticipantsUpdate())
        }

        // The call counts as connected if any participant is online by media; an empty list counts
        // as offline.
        if (participants.firstOrNull { it.isOnlineByMedia } == null) {
            eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] all is offline")
            eMediaService.Instance()?.ExtraSoundControl()?.ConnectionStateUpdate(false)
            eEventRouter.Send(eEventCallActionConnectionStateUpdate(false))
        }
        else {
            eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] at least one online - continue call")
            eMediaService.Instance()?.ExtraSoundControl()?.ConnectionStateUpdate(true)
            eEventRouter.Send(eEventCallActionConnectionStateUpdate(true))
        }
    }
//endregion

//region Participants
    fun OnJNIEventParticipantAdd(uidTRI : Int, firstName : String?, lastName : String?, logo : ByteArray?, _isAuthorized : Boolean, _isAttaching : Boolean) {
        eLog.DEBUG("eCall", "[OnJNIEventParticipantAdd] uidTRI/$uidTRI and _firstName/$firstName and _lastName/$lastName, _isAttaching/$_isAttaching, participantsCount/$participantsCount, logo/${logo?.size}")
        val participant = participants.firstOrNull { it.uidTRI == uidTRI }
        // A new uid is appended and announced. A known uid is treated as a repeat notice that may
        // finish a pending attach.
        when (participant == null) {
            true-> {
                eLog.DEBUG("eCall", "[OnJNIEventParticipantAdd] new participant add")
                eCallParticipant(uidTRI, firstName, lastName, logo, _isAuthorized, _isAttaching).apply {
                    participants.add(this)
                    isGroup = participants.size >= 2
                    eEventRouter.Send(eEventCallParticipantAdd(this.uidTRI, this.isAuthorized))
                    eLog.DEBUG("eCall", "[OnJNIEventParticipantAdd] add user")
                    // The join sound is suppressed while an active-call restart is starting, since
                    // participants then come back in bulk.
                    if (restartingState != eCallActiveRestartingState.RESTARTING_START) {
                        eLog.DEBUG("eCall", "[OnJNIEventParticipantAdd] add user - play sound")
                        eMediaService.Instance()?.ExtraSoundControl()?.ParticipantAdd(_isAttaching)
                    }
                }
            }
            false-> {
                // A participant still marked attaching now counts as joined, so the join sound
                // plays here once, with attaching=false.
                if (participant.isAttaching)
                    eMediaService.Instance()?.ExtraSoundControl()?.ParticipantAdd(false)
                participant.isAttaching = false
                eEventRouter.Send(eEventCallParticipantsUpdate())
                eLog.DEBUG("eCall", "[OnJNIEventParticipantAdd] Participant duplicate $uidTRI")
            }
        }
    }

    fun OnJNIEventParticipantRemove(uidTRI : Int, _isReconnect : Boolean) {
        eLog.DEBUG("eCall", "[ParticipantRemove] uidTRI($uidTRI)")
        // removeAll returns false for an unknown uid, and then nothing is sent or played.
        if (participants.removeAll { it.uidTRI == uidTRI }) {
            eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] pemove participant")
            isGroup = participants.size >= 2
            eEventRouter.Send(eEventCallActiveParticipantDelete(uidTRI))

            // Unlike the participant-update check, a remaining participant must be online by both
            // signaling and media to keep the call connected.
            if (participants.firstOrNull { it.isOnlineBySignaling && it.isOnlineByMedia } == null) {
                eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] all is offline")
                eMediaService.Instance()?.ExtraSoundControl()?.ConnectionStateUpdate(false)
                eEventRouter.Send(eEventCallActionConnectionStateUpdate(false))
            }
            else {
                eLog.DEBUG("eCall", "[OnJNIEventParticipantUpdate] at least one online - continue call")
                eMediaService.Instance()?.ExtraSoundControl()?.ConnectionStateUpdate(true)
                // The leave sound plays only while someone is still connected; when all are
                // offline, only the connection-lost update goes out.
                eMediaService.Instance()?.ExtraSoundControl()?.ParticipantRemove(_isReconnect)
                eEventRouter.Send(eEventCallActionConnectionStateUpdate(true))
            }
        }
    }
//endregion

//region Actions
    fun Accept() {
        eLog.DEBUG("eCall", "[Accept] ")
        // Works only while the incoming operation is held. After it completes or fails, operation
        // is null and Accept does nothing.
        if (operation is eOperationCallIncoming) {
            // INCOMING_ACTIVE is set before MediaServiceStart, so the service is started with
            // outgoing=false.
            State(eCallState.INCOMING_ACTIVE)
            callActiveTimeStart = System.currentTimeMillis()
            eCore.Get()?.NotificationsControl()?.CancelCall()
            MediaServiceStart()
            (operation as eOperationCallIncoming).Accept()
        }
    }

    /**
     * Router events are dispatched by numeric ID; each case casts the event to the type its
     * handler expects.
     */
    override fun OnEvent(_event : eEvent) {
        when (_event.ID()) {
            100 -> OnLobbyStateUpdate()
            401 -> OnParticipantUpdate(_event.Cast())
            800 -> OnAuthorizationUpdate(_event.Cast())
        }
    }

    /**
     * Resumes a deferred accept once the lobby is online. Secure calls first wait for
     * authorization, and plain calls accept at once.
     */
    private fun OnLobbyStateUpdate() {
        if (eCore.Get().LobbyControl().IsOnline() && state == eCallState.ACCEPT_WAIT_CONNECTION) {
            if (isSecure) State(eCallState.ACCEPT_WAIT_AUTH)
            else Accept()
        }
    }

    private fun OnAuthorizationUpdate(update: eEventAuthorizationUpdate) {
        // Completes a secure accept that was waiting for authorization; updates reporting not
        // authorized are ignored.
        if (state == eCallState.ACCEPT_WAIT_AUTH && update.isAuthorized) {
            Accept()
        }
    }

    private fun OnParticipantUpdate(update : eEventABRecordUpdate) {
        eLog.DEBUG("eCall", "[OnParticipantUpdate]")
        // Copies the address book record's authorization and signaling-online flags onto the
        // matching participant; media state is left unchanged.
        participants.firstOrNull { it.uidTRI == update.record.UidTRI() }?.let {
            it.isAuthorized = update.record.IsAuthorized()
            it.isOnlineBySignaling = update.record.IsOnline()
            eLog.DEBUG("eCall", "[OnParticipantUpdate] found isAuthorized/${it.isAuthorized}, isOnlineBySignaling/${it.isOnlineBySignaling}, isOnlineByMedia/${it.isOnlineByMedia}")
            eEventRouter.Send(eEventCallParticipantsUpdate())
        }
    }

    /**
     * Maps ringing or waiting states to their active form; any other state is re-set unchanged but
     * still broadcast.
     */
    fun Establish() {
        eLog.DEBUG("eCall", "[Establish] restartingState/$restartingState")
        callActiveTimeStart = System.currentTimeMillis()
        State(when (state) {
            eCallState.OUTGOING -> eCallState.OUTGOING_ACTIVE
            eCallState.INCOMING -> eCallState.INCOMING_ACTIVE
            eCallState.ACCEPT_WAIT_AUTH -> eCallState.INCOMING_ACTIVE
            eCallState.ACCEPT_WAIT_CONNECTION -> eCallState.INCOMING_ACTIVE
            else -> state
        })
        // Media establishment runs only when no restart is in progress. It is posted 300 ms later
        // on the UI thread, after the state change has gone out.
        if (restartingState == eCallActiveRestartingState.UNDEFINED) {
            eLog.DEBUG("eCall", "[Establish] media Establish")
            eUtilsUiThread.PostDelayed({ eMediaService.Instance()?.Establish() }, 300L)
        }
    }

    /**
     * Rejects a pending incoming operation and stops media, but stays registered; Done is still
     * needed to unregister and reset.
     */
    fun Stop(_reason: eCallEndReason) {
        eLog.DEBUG("eCall", "[$callId][Stop] $_reason")
        if (operation is eOperationCallIncoming)
            (operation as eOperationCallIncoming).Reject()
        eMediaService.Instance()?.Stop()
        isMediaServiceStopped = true
        State(eCallState.STOPPED)
    }

    private fun MediaServiceStart() {
        // With a live service that is stopping, this polls every 50 ms until it is gone, then
        // starts a new one. A live service that is not stopping is left as is.
        eMediaService.Instance().let {
            if (it != null) {
                eLog.DEBUG("eCall", "[$callId][MediaServiceStart] eMediaService already started")
                if (eMediaService.Instance()?.IsStopping() == true) {
                    eLog.DEBUG("eCall", "[$callId][MediaServiceStart] eMediaService retry to start")
                    eUtilsUiThread.PostDelayed({ MediaServiceStart() }, 50)
                }
            }
            else {
                Intent(
                    eApplication.Instance().applicationContext,
                    eMediaService::class.java
                ).apply {
                    // The extra is true only when state is OUTGOING at this moment, so callers set
                    // state before calling this.
                    putExtra(
                        "com.app.stealthtalk.media_service.call_is_outgoing",
                        state == eCallState.OUTGOING
                    )
                    eApplication.ApplicationContext().startService(this)
                }
            }
        }
    }

    fun NotificationUpdate() : eNotification {
        eLog.DEBUG("eCall", "[$callId][NotificationUpdate][Call]")
        // Active takes precedence over outgoing. Any other state, including IDLE, STOPPED or the
        // waiting states, falls back to the incoming notification.
        return if (IsActive()) eNotificationCallActive(this) else if (IsOutgoing()) eNotificationCallOutgoing(this) else eNotificationCallIncoming(this)
    }

    fun TalkingAdd(_uidTRI : Int) {
        talking.add(_uidTRI)
        eEventRouter.Send(eEventCallActiveTalkingAdd(_uidTRI))
    }

    fun TalkingRemove(_uidTRI : Int) {
        talking.remove(_uidTRI)
        eEventRouter.Send(eEventCallActiveTalkingDelete(_uidTRI))
    }

    fun IncomingRingtoneStop() {
        if (operation is eOperationCallIncoming)
            (operation as eOperationCallIncoming).StopRinging()
    }

    /**
     * Single point for state changes. Each call broadcasts an eEventCallStateUpdate, even when the
     * new state equals the old.
     */
    fun State(_state : eCallState) {
        eLog.DEBUG("eCall", "[$callId]State changed $state => $_state")
        state = _state
        eEventRouter.Send(eEventCallStateUpdate(_state))
    }

    /**
     * The first participant stands for the partner; returns null if the list is empty or the uid
     * has no address book record.
     */
    fun Partner() : eABRecord? {
        return if (participants.isNotEmpty()) {
            eCore.Get().AddressBookControl().Records().FindByUidTRI(participants[0].uidTRI)
        } else null
    }
//endregion

//region Other
    override fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG("eCall", "[OnOperationComplete] " + _operation.javaClass.simpleName)
        // Dropping the operation ends incoming-specific handling in Accept, Stop and the ringing
        // stops.
        operation = null
    }

    override fun OnOperationFail(_operation: eOperation) {
        eLog.DEBUG("eCall", "[OnOperationFail] " + _operation.javaClass.simpleName)
        operation = null
    }
//endregion
//endregion

//region Getters/Setters
    fun CallId(_callId: Int) { callId = _callId; isOffline = false }
    /**
     * Returns -1 before an InitAs method has set it and after Done.
     */
    fun CallId() = callId
    fun State() = state
    fun CallActiveTimeStart() = callActiveTimeStart
    fun CallStartTime() = callStartTime
    /**
     * Exposes the backing list under a read-only type, so callers see later changes to it.
     */
    fun Participants() : List<eCallParticipant> = participants
    fun IsIdle() = state == eCallState.IDLE
    /**
     * OUTGOING_ACTIVE satisfies both IsOutgoing and IsActive; callers needing a single category
     * should test IsActive first, as NotificationUpdate does.
     */
    fun IsOutgoing() = state == eCallState.OUTGOING || state == eCallState.OUTGOING_ACTIVE
    fun IsIncoming() = state == eCallState.INCOMING || state == eCallState.INCOMING_ACTIVE
    fun IsWaitAuth() = state == eCallState.ACCEPT_WAIT_AUTH
    fun IsActive() = state == eCallState.OUTGOING_ACTIVE || state == eCallState.INCOMING_ACTIVE
    fun IsSecure() = isSecure
    fun IsGroup() = isGroup
    fun IsOffline() = isOffline
//endregion

    companion object
}
