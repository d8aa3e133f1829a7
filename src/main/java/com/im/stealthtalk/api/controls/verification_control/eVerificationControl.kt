/*
 * Keeps at most one verification session at a time, of type call, in-person or QR, in a single
 * nullable field. Public methods turn user actions into calls on that session or into events sent
 * to the native core. Native results come back through OnJNIEventHandle, are matched to the
 * session by id and type, and are forwarded to it. The session's own state updates arrive through
 * the event router, and terminal states release it and clear the field. Init must run before
 * updates can arrive, and Done releases the session and unregisters.
 */
package com.im.stealthtalk.api.controls.verification_control

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRightType
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationStartResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.call.eVerificationCall
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.controls.verification_control.types.in_person.eVerificationInPerson
import com.im.stealthtalk.api.controls.verification_control.types.qr.eVerificationQR
import com.im.stealthtalk.api.types.eLog.DEBUG
import com.im.stealthtalk.api.types.eLog.ERROR
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.jni.events.context.eJNIEventContextIsActionPossible
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationClose
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationClosed
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationCompleted
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationCompletedByPartner
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationDrop
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationEstablished
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationInStarted
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationOutStarted
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationQRAccepted
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationQRYoursAccepted
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.utils.eUtilsConst

import java.util.UUID

class eVerificationControl
    : eEventListener
{
    private val TAG = "eVerificationControl"

    // The one active session, or null when there is none. It is set by VerificationOutStart and
    // VerificationCreate. It is cleared only by the state-update handler, by the
    // incoming-replacement branch and by a failed incoming init.
    private var verification : eVerification? = null

    fun Init()
    {
        // Without this registration OnEvent never sees state updates, so finished or failed
        // sessions would never be released and every later start would return ALREADY_EXISTS.
        eEventRouter.Register(this)
    }

    fun Done()
    {
        // The session is released before unregistering, but the field keeps its reference, so
        // HasActiveVerification still reports true after Done.
        verification?.Done()

        eEventRouter.Unregister(this)
    }

    fun VerificationDrop(_uidTRI:Int, _vt: eVerificationType)
    {
        DEBUG(TAG, "VerificationDrop")

        // This goes straight to the core with the type converted to its numeric value. The local
        // session field is not read or changed here.
        eCore.EventSend(eJNIEventVerificationDrop(_uidTRI, eVerificationType.ToValue(_vt)))
    }

    fun VerificationOutStart(_uidTRI : Int, _type : eVerificationType) : eVerificationStartResult
    {
        DEBUG(TAG, "[VerificationOutStart] _uidTRI/$_uidTRI, _type/$_type")

        // Only one session may exist. A second start is refused with ALREADY_EXISTS before any
        // permission check or event is sent.
        if (verification != null)
        {
            eCore.ShowAlarmTag("verification_out_start_failed_exists")
            ERROR(TAG, "Can't start several verification process simultaneously")
            eCore.ShowAlarm("Can't start several verification process simultaneously")
            return eVerificationStartResult.ALREADY_EXISTS
        }

        // An ongoing call also blocks a start and returns the same ALREADY_EXISTS result, with
        // only the tagged alarm and no log.
        if (eCore.Get().CallControl().HasCall())
        {
            eCore.ShowAlarmTag("verification_out_start_failed_exists")
            return eVerificationStartResult.ALREADY_EXISTS
        }

        // Maps the verification type to the user right that the core checks. NOT_VERIFIED returns
        // SUCCESS at once, without creating any session.
        val type = when(_type)
        {
            eVerificationType.BY_CALL -> eUserRightType.VERIFICATION_CALL
            eVerificationType.IN_PERSON -> eUserRightType.VERIFICATION_BLUETOOTH
            eVerificationType.BY_QR -> eUserRightType.VERIFICATION_QR
            eVerificationType.NOT_VERIFIED -> return eVerificationStartResult.SUCCESS
        }
        // The boolean returned by EventSend is read as whether the action is allowed. On false no
        // session is created and BILLING_HAS_NO_RIGHTS is returned.
        if (!eCore.EventSend(
                eJNIEventContextIsActionPossible(
                    _uidTRI,
                    type.ToValue()
                )))
        {
            DEBUG(TAG, "[VerificationOutStart] action not allowed")
            return eVerificationStartResult.BILLING_HAS_NO_RIGHTS
        }

        // The NOT_VERIFIED branch cannot be reached, because that type already returned above.
        verification = when(_type)
        {
            eVerificationType.BY_CALL -> eVerificationCall()
            eVerificationType.IN_PERSON -> eVerificationInPerson()
            eVerificationType.BY_QR -> eVerificationQR()
            eVerificationType.NOT_VERIFIED -> throw IllegalArgumentException("Invalid verification type/NOT_VERIFIED")
        }

        verification!!.InitAsOutgoing(_uidTRI)

        // Picks the tracker action that matches the type. The else branch is unreachable for the
        // same reason as above.
        val act = when(_type)
        {
            eVerificationType.BY_CALL -> eTracker.eAction.ST_KEYS_EXCH_CALL_START
            eVerificationType.IN_PERSON -> eTracker.eAction.ST_KEYS_EXCH_BT_START
            eVerificationType.BY_QR -> eTracker.eAction.ST_KEYS_EXCH_QR_START
            else -> throw IllegalArgumentException("Invalid verification type/NOT_VERIFIED")
        }

        eTracker.TrackSimpleEvent(act)

        return eVerificationStartResult.SUCCESS
    }

    fun VerificationAccept()
    {
        DEBUG(TAG, "[VerificationAccept] from notification")

        // Accept, reject and close from a notification do nothing when no session exists.
        verification?.Accept()
    }

    fun VerificationReject()
    {
        DEBUG(TAG, "[VerificationReject] from notification")

        verification?.Reject()
    }

    fun VerificationClose()
    {
        DEBUG(TAG, "[VerificationClose] from notification")

        verification?.Close(eVerificationResult.VR_CLOSED_BY_USER)
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Events handling
    /////////////////////////////////////////////////////////////////////////////////////////////////

    override fun OnEvent(_event: eEvent)
    {
        // Only router event 902 is handled. All other router events are ignored.
        when(_event.ID())
        {
            // verification state update
            902 ->
            {
                // The double-bang throws if the event cannot be cast to the state-update type.
                val event = _event.Cast<eEventVerificationStateUpdate>()!!

                OnEventVerificationStateUpdate(event)
            }
        }
    }

    private fun OnEventVerificationStateUpdate(_event : eEventVerificationStateUpdate)
    {
        DEBUG(TAG, "[OnEventVerificationStateUpdate] state/${_event.state}")

        // Updates that arrive while no session exists are ignored. An update that comes after the
        // field is cleared therefore has no effect.
        if (verification == null)
            return

        when(_event.state)
        {
            // Every failure state and CLOSED releases the session and clears the field, which is
            // what allows a new start afterwards.
            eVerificationState.INIT_FAILED,
            eVerificationState.OUTGOING_START_FAILED,
            eVerificationState.OUTGOING_CHECK_PERMISSION_FAILED,
            eVerificationState.INCOMING_CHECK_PERMISSION_FAILED,
            eVerificationState.FAIL_CONNECTION,
            eVerificationState.CLOSED ->
            {
                DEBUG(TAG, "[OnEventVerificationStateUpdate] by state/${_event.state}")

                verification!!.Done()

                verification = null
            }

            eVerificationState.COMPLETE ->
            {
                DEBUG(TAG, "[OnEventVerificationStateUpdate] by complete")

                // The completion tracking action is chosen from the runtime class of the session,
                // not from Type().
                val act = when(verification)
                {
                    is eVerificationCall -> eTracker.eAction.ST_KEYS_EXCH_CALL_DONE
                    is eVerificationInPerson -> eTracker.eAction.ST_KEYS_EXCH_BT_DONE
                    is eVerificationQR -> eTracker.eAction.ST_KEYS_EXCH_QR_DONE
                    else -> throw IllegalArgumentException("Invalid verification type/NOT_VERIFIED")
                }
                eTracker.TrackSimpleEvent(act)

                // A call session stays stored after COMPLETE and is released only by a later
                // failure or CLOSED update. In-person and QR sessions are released right away.
                if (verification!!.Type() != eVerificationType.BY_CALL)
                {
                    verification!!.Done()

                    verification = null
                }
            }

            else -> {}
        }
    }

    fun OnJNIEventHandle(_event: eJNIEvent)
    {
        // Native event type codes are routed to handlers. Codes not listed here are ignored, and
        // the order of the branches does not matter.
        when (_event.type)
        {
            // verification out started
            1604 ->
            {
                val event = _event.Cast<eJNIEventVerificationOutStarted>()!!

                OnJNIEventVerificationOutStarted(event)
            }

            // verification in started
            1605 ->
            {
                val event = _event.Cast<eJNIEventVerificationInStarted>()!!

                OnJNIEventVerificationInStarted(event)
            }

            // verification closed
            1606 ->
            {
                val event = _event.Cast<eJNIEventVerificationClosed>()!!

                OnJNIEventVerificationClosed(event)
            }

            // verification completed by partner
            1608 ->
            {
                val event = _event.Cast<eJNIEventVerificationCompletedByPartner>()!!

                OnJNIEventVerificationCompletedByPartner(event)
            }

            // verification established
            1607 ->
            {
                val event = _event.Cast<eJNIEventVerificationEstablished>()!!

                OnJNIEventVerificationEstablished(event)
            }

            // verification completed
            1609 ->
            {
                val event = _event.Cast<eJNIEventVerificationCompleted>()!!

                OnJNIEventVerificationCompleted(event)
            }

            // QR accepted
            1613 ->
            {
                val event = _event.Cast<eJNIEventVerificationQRAccepted>()!!

                OnJNIEventVerificationQRAccepted(event)
            }

            // own QR accepted by partner
            1614 ->
            {
                val event = _event.Cast<eJNIEventVerificationQRYoursAccepted>()!!

                OnJNIEventVerificationQRYoursAccepted(event)
            }
        }
    }

    private fun OnJNIEventVerificationOutStarted(_event: eJNIEventVerificationOutStarted)
    {
        // An out-started result with no session present is dropped. A type mismatch is only
        // logged, and the session stays in place.
        if (verification != null)
        {
            if (verification!!.Type() == eVerificationType.FromValue(_event.verificationType))
            {
                // The UUID is optional. UUID.fromString throws IllegalArgumentException on a
                // malformed string.
                val uuid = if (_event.uuid == null)
                    null
                else
                    UUID.fromString(_event.uuid)

                verification!!.OutgoingStartResult(_event.verificationId,
                    uuid,
                    eVerificationStartResult.FromValue(_event.result))
            }
            else
            {
                ERROR(TAG, "Wrong verification type")
            }
        }
    }

    private fun OnJNIEventVerificationInStarted(_event: eJNIEventVerificationInStarted)
    {
        DEBUG(TAG, "[OnJNIEventVerificationInStarted]")

        // If no session exists, an incoming one is created. If the current session is still
        // waiting for its start acknowledgement, it is closed as rejected and replaced. Otherwise
        // the core is told to close the incoming one.
        if (verification == null)
        {
            VerificationCreate(
                eVerificationType.FromValue(_event.verificationType),
                _event.bluetoothServiceUUID, _event.verificationId, _event.uidTRI)
        }
        else if (verification!!.IsWaitStartAck())
        {
            DEBUG(TAG, "[OnJNIEventVerificationInStarted] close current verification and start incoming")

            verification!!.Close(eVerificationResult.VR_REJECTED_BY_USER)
            // The field is cleared directly here, so VerificationCreate can store the new incoming
            // session straight away.
            verification = null

            VerificationCreate(
                eVerificationType.FromValue(_event.verificationType),
                _event.bluetoothServiceUUID, _event.verificationId, _event.uidTRI)
        }
        else
        {
            // The close event is posted to the UI thread rather than sent inline from this
            // handler.
            eUtilsUiThread.Post(Runnable {
                eCore.EventSend(eJNIEventVerificationClose())
            })
        }
    }

    private fun OnJNIEventVerificationClosed(_event: eJNIEventVerificationClosed)
    {
        DEBUG(TAG, "[OnJNIEventVerificationClosed] curId = ${verification?.Id() ?: -1} event ver id = ${_event.verificationId}")

        // The event is ignored unless its id equals the session's id. The exception is when the
        // session's id is judged not valid by IsNotValidId; then any closed event applies. For
        // example, a current id of 5 with an event id of 7 is ignored.
        if ((verification == null) ||
            ((verification!!.Id() != _event.verificationId) && !eUtilsConst.IsNotValidId(verification!!.Id())))
            return

        DEBUG(TAG, "[OnJNIEventVerificationClosed] destroy current verification item")

        // The native cause is converted into a result for Close. This method does not clear the
        // field itself.
        verification!!.Close(eVerificationResult.FromValue(_event.cause))
    }

    private fun OnJNIEventVerificationCompletedByPartner(_event: eJNIEventVerificationCompletedByPartner)
    {
        DEBUG(TAG, "[OnJNIEventVerificationCompletedByPartner]")
        // Both the id and the type must match before the partner's completion is applied.
        verification?.let { ver ->
            if ((ver.Id() == _event.verificationId) &&
                (ver.Type() == eVerificationType.FromValue(_event.vtype)))
            {
                verification!!.CompleteByPartner(true)
            }
        }
    }

    private fun OnJNIEventVerificationEstablished(_event: eJNIEventVerificationEstablished)
    {
        DEBUG(TAG, "[OnJNIEventVerificationEstablished]")

        verification?.let { ver ->
            DEBUG(TAG, "[OnJNIEventVerificationEstablished] verification exist")

            // A call session whose id is still -1 takes the event's id. For example, a current id
            // of -1 and an event id of 42 leave the id at 42, so the check below passes and
            // Establish runs.
            if ((ver.Type() == eVerificationType.BY_CALL) &&
                (ver.Id() == -1))
            {
                DEBUG(TAG, "[OnJNIEventVerificationEstablished] apply offline call ID")

                ver.Id(_event.verificationId)
            }

            // Establish receives both plain public keys only when the ids match. Otherwise the
            // event is only logged.
            if (ver.Id() == _event.verificationId)
            {
                ver.Establish(_event.signalingPublicKeyPlain, _event.mediaPublicKeyPlain)
            }
            else
            {
                DEBUG(TAG, "[OnJNIEventVerificationEstablished] wrong verificationId/${_event.verificationId} current/${ver.Id()}")
            }
        }
    }

    private fun OnJNIEventVerificationCompleted(_event: eJNIEventVerificationCompleted)
    {
        DEBUG(TAG,"[OnJNIEventVerificationEstablished] wrong verificationId/${_event.verificationId} success/${_event.isVerified}")

        // As with completion by partner, both the id and the type must match before isVerified is
        // passed to Completed.
        verification?.let { ver->
            if ((ver.Id() == _event.verificationId) &&
                ver.Type() == eVerificationType.FromValue(_event.vtype))
            {
                ver.Completed(_event.isVerified)
            }
        }
    }

    private fun OnJNIEventVerificationQRAccepted(_event: eJNIEventVerificationQRAccepted)
    {
        // The nullable cast below gives a no-op when there is no session, but throws
        // ClassCastException when the current session is not a QR session.
        DEBUG(TAG, "[OnJNIEventVerificationQRAccepted] partnerPhoneNumber/${_event.partnerPhoneNumber}")

        (verification as eVerificationQR?)?.let { ver ->
            ver.Id(_event.verificationId)
            // The id, partner name and phone number are taken from the event without comparing
            // ids, unlike the call and in-person handlers.
            ver.PartnerName(_event.partnerName)
            ver.PartnerPhoneNumber(_event.partnerPhoneNumber)
            // Marks the QR exchange as completed on this side.
            ver.CompleteByMe(true, "", "")
        }
    }

    private fun OnJNIEventVerificationQRYoursAccepted(_event: eJNIEventVerificationQRYoursAccepted)
    {
        DEBUG(TAG, "[OnJNIEventVerificationQRYoursAccepted] partnerPhoneNumber/${_event.partnerPhoneNumber}")

        (verification as eVerificationQR?)?.let { ver ->
            ver.Id(_event.verificationId)
            ver.PartnerName(_event.partnerName)
            ver.PartnerPhoneNumber(_event.partnerPhoneNumber)
            // Marks the QR exchange as completed on the partner's side, using the same unchecked
            // id takeover as above.
            ver.CompleteByPartner(true)
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Service man [Helpers]
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private fun VerificationCreate(_verificationType: eVerificationType, _bluetoothServiceUUID : String?, _verificationId : Int, _partnerUidTRI : Int)
    {
        DEBUG(TAG, "[VerificationCreate] _verificationType/$_verificationType, _verificationId/$_verificationId, _partnerUidTRI/$_partnerUidTRI")

        // Only call and in-person sessions can be created as incoming. QR and NOT_VERIFIED throw
        // IllegalStateException.
        when(_verificationType)
        {
            eVerificationType.BY_CALL -> verification = eVerificationCall()
            eVerificationType.IN_PERSON ->
            {
                // An in-person session needs a bluetooth service UUID. A null value throws
                // NullPointerException, and a malformed one throws IllegalArgumentException.
                verification = eVerificationInPerson()
                (verification as eVerificationInPerson).BluetoothServiceUUID(UUID.fromString(_bluetoothServiceUUID!!))
            }
            eVerificationType.BY_QR -> throw IllegalStateException("[VerificationCreate] Verification type can not be BY_QR")
            eVerificationType.NOT_VERIFIED -> throw IllegalStateException("[VerificationCreate] Verification type can not be NOT_VERIFIED")
        }

        // If incoming init fails, the session is released and cleared, so no half-initialised
        // session stays stored.
        if (!verification!!.InitAsIncoming(_verificationId, _partnerUidTRI))
        {
            ERROR(TAG, "[VerificationCreate] Can not init verification")

            verification!!.Done()
            verification = null
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters / setters
    /////////////////////////////////////////////////////////////////////////////////////////////////

    fun HasActiveVerification() : Boolean
    {
        // Callers should check this first, because Verification() throws when the field is null.
        return (verification != null)
    }

    fun Verification() : eVerification
    {
        // Throws NullPointerException when no session exists.
        return verification!!
    }
}
