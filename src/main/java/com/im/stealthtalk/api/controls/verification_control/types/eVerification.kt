/*
 * Tracks one verification session with a partner and drives it through eVerificationState. An
 * instance is set up with InitAsIncoming or InitAsOutgoing, then moved on by OutgoingStartResult,
 * Accept, Reject, Establish, Close and the Complete methods, and it must get Done when finished.
 * Most changes go through State, which broadcasts eEventVerificationStateUpdate with the current
 * id. From construction until Done the object also listens for lobby and authorization updates,
 * which resume its waiting states. Commands go out as JNI events through eCore.EventSend; a failed
 * send is logged and sometimes changes the state.
 */
package com.im.stealthtalk.api.controls.verification_control.types

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.controls.notifications_control.notifications.verification.eNotificationVerificationCallActive
import com.im.stealthtalk.api.controls.notifications_control.notifications.verification.eNotificationVerificationIncoming
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationStartResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventLobbyStateUpdate
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationClose
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationComplete
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationInAccept
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationOutStart
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationReject
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemBillingExpired
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemVerificationCompleted

import java.util.UUID

open class eVerification(private val type: eVerificationType) : eEventListener {

    /**
     * Only InitAsIncoming sets this, so a freshly built instance counts as outgoing in IsIncoming,
     * IsOutgoing and IsWaitStartAck.
     */
    private var isIncoming = false
    private var ownMediaPublicKey: String? = null
    private var ownSignalingPublicKey: String? = null
    private var partner: eABRecord? = null

    /**
     * Stays -1 until InitAsIncoming, OutgoingStartResult or Id(Int) supplies an id; any state
     * update sent before that carries -1.
     */
    private var id = -1
    private var state = eVerificationState.IDLE
    private var outgoingStartResult = eVerificationStartResult.SUCCESS

    private var verificationResult = eVerificationResult.UNDEFINED

    //------------------------------------------------------------------------
    // Life cycle

    init
    {
        // Registering here means OnEvent can run before either Init method, and it keeps running
        // until Done unregisters the instance.
        eEventRouter.Register(this)
    }

    /**
     * After this, lobby and authorization updates no longer move waiting states forward, and
     * verification notifications are cancelled.
     */
    open fun Done()
    {
        eLog.DEBUG("eVerification", "[Done]")

        eEventRouter.Unregister(this)

        eCore.Get().NotificationsControl().CancelVerification()
    }

    //------------------------------------------------------------------------
    // External Commands

    open fun InitAsIncoming(_id: Int, _partnerUidTRI: Int): Boolean
    {
        eLog.DEBUG("eVerification", "[InitAsIncoming] _id/$_id, _partnerUidTRI/$_partnerUidTRI")
        // The id is stored before State is called so the INCOMING or INIT_FAILED update carries
        // it.
        id = _id

        partner = eCore.Get().AddressBookControl().Records().FindByUidTRI(_partnerUidTRI)

        isIncoming = true

        // If the partner is not in the address book, initialisation fails with INIT_FAILED and
        // returns false, though id and isIncoming remain set.
        if (partner != null)
            State(eVerificationState.INCOMING)
        else {
            State(eVerificationState.INIT_FAILED)
            return false
        }

        return true
    }

    open fun InitAsOutgoing(_partnerUidTRI: Int): Boolean
    {
        eLog.DEBUG("eVerification", "[InitAsOutgoing] _partnerUidTRI/$_partnerUidTRI")
        // This is assigned directly, not through State, so no update is broadcast for OUTGOING.
        state = eVerificationState.OUTGOING

        partner = eCore.Get().AddressBookControl().Records().FindByUidTRI(_partnerUidTRI)

        // A BY_QR session may go on without a known partner, so Partner() can return null for it;
        // any other type fails with INIT_FAILED.
        if (partner == null && type != eVerificationType.BY_QR)
        {
            State(eVerificationState.INIT_FAILED)
            return false
        }

        return true
    }

    open fun OutgoingStartResult(_id: Int, _bluetoothServiceUUID: UUID?, _result: eVerificationStartResult)
    {
        eLog.DEBUG("eVerification", "[InitAsOutgoingComplete] _id/$_id, _bluetoothServiceUUID/$_bluetoothServiceUUID, _result/$_result")
        // The id arrives with the start result, so outgoing updates carry -1 until this call
        // unless Id(Int) was used.
        id = _id
        outgoingStartResult = _result

        // Any non-success result closes the session. Three of them show a message first, while
        // TO_INVALID and FROM_INVALID close with no message.
        if (_result != eVerificationStartResult.SUCCESS)
        {
            when (_result)
            {
                eVerificationStartResult.BILLING_HAS_NO_RIGHTS ->
                    eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemBillingExpired())
                eVerificationStartResult.DESTINATION_BUSY ->
                    eCore.ShowAlarmTag("verification_out_start_failed_busy")
                eVerificationStartResult.ALREADY_EXISTS ->
                    eCore.ShowAlarmTag("verification_out_start_failed_exists")
                else -> { }
            }

            State(eVerificationState.CLOSED)
        }
    }

    open fun Accept()
    {
        eLog.DEBUG("eVerification", "[Accept]")

        // When not authorised, the accept is put off: the state becomes ACCEPT_WAIT_AUTHORIZATION,
        // and OnEventAuthorizationStateUpdate calls Accept again once an authorised update
        // arrives.
        if (eCore.Get().AuthControl().IsAuthorized())
        {
            // A failed send is only logged, and the state stays as it was.
            if (!eCore.EventSend(eJNIEventVerificationInAccept()))
                eLog.ERROR("eVerification", "Can't accept incoming verification")
        }
        else
        {
            State(eVerificationState.ACCEPT_WAIT_AUTHORIZATION)
        }
    }

    open fun Reject()
    {
        eLog.DEBUG("eVerification", "[Reject]")

        // The result is recorded and the session closes even if the JNI send below fails.
        verificationResult = eVerificationResult.VR_CLOSED_BY_USER

        if (!eCore.EventSend(eJNIEventVerificationReject()))
            eLog.ERROR("eVerification", "Can't reject incoming verification")

        State(eVerificationState.CLOSED)
    }

    open fun Establish(_ownSignalingPublicKey: String?, _ownMediaPublicKey: String?)
    {
        eLog.DEBUG("eVerification", "[Establish]")
        ownSignalingPublicKey = _ownSignalingPublicKey
        ownMediaPublicKey = _ownMediaPublicKey
        // The keys are stored before the state change, so listeners reacting to ESTABLISHED can
        // read them through the getters.
        State(eVerificationState.ESTABLISHED)
    }

    open fun Close(_result: eVerificationResult)
    {
        eLog.DEBUG("eVerification", "[Close] with _result/$_result")

        // A fully completed session ignores Close, so its COMPLETE state and recorded result are
        // kept.
        if (IsState(eVerificationState.COMPLETE))
            return

        verificationResult = _result

        // Only a close by the user is sent to JNI; any other result just updates local state.
        if (_result == eVerificationResult.VR_CLOSED_BY_USER)
        {
            eLog.DEBUG("eVerification", "[CloseByMe] Send Close to JNI")
            if (!eCore.EventSend(eJNIEventVerificationClose())) {
                eLog.ERROR("eVerification", "[CloseByMe] Can't process")
            }
        }

        State(eVerificationState.CLOSED)
    }

    open fun CompleteByMe(success: Boolean, _signalingPublicKey: String, _mediaPublicKey: String)
    {
        eLog.DEBUG("eVerification", "[CompleteByMe] _success/$success")
        if (!eCore.EventSend(eJNIEventVerificationComplete(success, _signalingPublicKey, _mediaPublicKey)))
            eLog.ERROR("eVerification", "[CompleteByMe] Can't process")

        // COMPLETE needs success from both sides. If the partner already succeeded
        // (COMPLETE_BY_PARTNER), this gives COMPLETE; otherwise it gives COMPLETE_BY_ME and waits
        // for CompleteByPartner or Completed. Failure gives DECLINED_BY_ME whatever the earlier
        // state was. The state changes even when the send failed.
        State(when (success) { true -> if (IsState(eVerificationState.COMPLETE_BY_PARTNER)) eVerificationState.COMPLETE else eVerificationState.COMPLETE_BY_ME; false -> eVerificationState.DECLINED_BY_ME })
    }

    fun CompleteByPartner(success: Boolean)
    {
        eLog.DEBUG("eVerification", "[CompleteByPartner]")
        // Mirrors CompleteByMe but sends nothing. For example, COMPLETE_BY_ME plus success gives
        // COMPLETE, and success from any other state gives COMPLETE_BY_PARTNER.
        State(when (success) { true -> if (IsState(eVerificationState.COMPLETE_BY_ME)) eVerificationState.COMPLETE else eVerificationState.COMPLETE_BY_PARTNER; false -> eVerificationState.DECLINED_BY_PARTNER })
    }

    open fun Completed(success: Boolean)
    {
        eLog.DEBUG("eVerification", "[Completed] _success/$success")
        // Success moves to COMPLETE and posts the completed notification only from COMPLETE_BY_ME;
        // in any other state success changes nothing. Failure always gives DECLINED_BY_PARTNER.
        if (success && IsState(eVerificationState.COMPLETE_BY_ME))
        {
            State(eVerificationState.COMPLETE)
            eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemVerificationCompleted(type, success))
        }
        if (!success)
        {
            State(eVerificationState.DECLINED_BY_PARTNER)
        }
    }

    fun NotificationUpdate(): eNotification?
    {
        eLog.DEBUG("eVerification", "[NotificationUpdate] state/$state, type/$type")
        // Incoming sessions, including those still waiting for the lobby connection, get the
        // incoming notification. Any other BY_CALL session gets the active-call notification, and
        // the rest get null.
        return if (IsState(eVerificationState.INCOMING) || IsState(eVerificationState.INCOMING_WAIT_CONNECTION))
        {
            eLog.DEBUG("eVerification", "[NotificationUpdate] incoming")
            eNotificationVerificationIncoming(this)
        }
        else if (type == eVerificationType.BY_CALL)
        {
            eLog.DEBUG("eVerification", "[NotificationUpdate] active")
            eNotificationVerificationCallActive(this)
        }
        else null
    }

    //------------------------------------------------------------------------
    // Events processing

    override fun OnEvent(_event: eEvent)
    {
        // 100: lobby state update, 800: authorization update
        when (_event.ID())
        {
            // Other event IDs are ignored.
            100 -> OnEventLobbyStateUpdate(_event.Cast())
            800 -> OnEventAuthorizationStateUpdate(_event.Cast())
        }
    }

    private fun OnEventLobbyStateUpdate(_update: eEventLobbyStateUpdate)
    {
        // A session waiting for the lobby connection moves to INCOMING once the connection is
        // established; other lobby states are ignored.
        if (IsState(eVerificationState.INCOMING_WAIT_CONNECTION) && _update.state == eLobbyState.CONNECTION_ESTABLISHED)
            State(eVerificationState.INCOMING)
    }

    private fun OnEventAuthorizationStateUpdate(_update: eEventAuthorizationUpdate)
    {
        // This retries an accept that was put off. Because Accept now sees the user as authorised,
        // it sends the JNI accept instead of waiting again.
        if (IsState(eVerificationState.ACCEPT_WAIT_AUTHORIZATION) && _update.isAuthorized)
            Accept()
    }

    //------------------------------------------------------------------------
    // Internal commands

    fun State(_state: eVerificationState)
    {
        eLog.DEBUG("eVerification", "[State] change $state => $_state")
        // if change apply and notify
        if (state != _state)
        {
            eLog.DEBUG("eVerification", "[State] apply change")
            state = _state
            eEventRouter.Send(eEventVerificationStateUpdate(id, _state))
        }
        // but need to show auth if waiting
        else if (IsState(eVerificationState.ACCEPT_WAIT_AUTHORIZATION))
        {
            eLog.DEBUG("eVerification", "[State] send force to show auth dlg")
            eEventRouter.Send(eEventVerificationStateUpdate(id, state))
        }
    }

    fun SendJNIOutgoingStart(uidTRI: Int, signalingPublicKey: String?, mediaPublicKey: String?)
    {
        // The type goes out as its eVerificationType code. If the send fails, the session becomes
        // INIT_FAILED.
        if (!eCore.EventSend(eJNIEventVerificationOutStart(uidTRI, signalingPublicKey, mediaPublicKey, eVerificationType.ToValue(type))))
        {
            eLog.ERROR("eVerification", "VerificationOutCallStart failed")
            State(eVerificationState.INIT_FAILED)
        }
    }

    //------------------------------------------------------------------------
    // Getters

    fun IsState(_state: eVerificationState): Boolean {
        return state == _state
    }

    /**
     * Sets the id outside the Init and start-result paths, so later updates carry it.
     */
    fun Id(id: Int) {
        this.id = id
    }

    fun Type(): eVerificationType {
        return type
    }

    fun Id(): Int {
        return id
    }

    fun Partner(): eABRecord? {
        return partner
    }

    fun IsIncoming(): Boolean {
        return isIncoming
    }

    fun IsOutgoing(): Boolean {
        return !isIncoming
    }

    fun State(): eVerificationState {
        return state
    }

    fun OwnSignalingPublicKey(): String? {
        return ownSignalingPublicKey
    }

    fun OwnMediaPublicKey(): String? {
        return ownMediaPublicKey
    }

    fun IsWaitStartAck(): Boolean {
        // True only for an outgoing session in OUTGOING, OUTGOING_CHECK_PERMISSION or
        // OUTGOING_PARTNER_ONLINE; every other state gives false.
        return !isIncoming && (IsState(eVerificationState.OUTGOING) or IsState(eVerificationState.OUTGOING_CHECK_PERMISSION) or IsState(eVerificationState.OUTGOING_PARTNER_ONLINE))
    }

    //------------------------------------------------------------------------
    // Services

    companion object {

    }

}
