/*
 * Drives a verification performed by call on top of the base eVerification flow. An outgoing
 * verification first asks for the call permission, then sets a partner-online state and sends the
 * start request; a successful start result launches the media service and the call screen. An
 * incoming one marks a wait state when the lobby is offline and hands acceptance and rejection to
 * an eOperationVerificationIncoming held in operation, which is cleared when that operation
 * completes or fails. Establish records the start time and opens media, and Close stops media and,
 * from COMPLETE, moves to CLOSED and notifies the native side.
 */
package com.im.stealthtalk.api.controls.verification_control.types.call

import android.content.Intent
import android.os.Build

import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationStartResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationClose
import com.im.stealthtalk.ui.activities.verification.aVerificationCall
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.util.UUID

class eVerificationCall : eVerification, eOperationOwner {

    //  - - - Operation - - -

    private var operation: eOperation? = null

    //  - - - Time - - -

    var timeStart: Long = 0
        private set

    //  - - - Audio Focus - - -

    val audioFocusControl = eCtrlVerificationCallAudioFocus(this)

    constructor() : super(eVerificationType.BY_CALL)  {
        // Runs once per instance, right after the base class is set up for the BY_CALL type.
        audioFocusControl.Init()
    }

    override fun InitAsOutgoing(typeMask: Int): Boolean {
        // When the base initialisation fails, this returns false without requesting any
        // permission.
        if (!super.InitAsOutgoing(typeMask))
            return false

        CheckPermission()

        // Returns true at once; the permission result arrives later through the listener, which
        // drives the rest of the outgoing start.
        return true
    }

    override fun InitAsIncoming(chatId: Int, messageId: Int): Boolean {
        if (super.InitAsIncoming(chatId, messageId)) {

            //  Wait server
            if (!eCore.Get().LobbyControl().IsOnline())
                this.State(eVerificationState.INCOMING_WAIT_CONNECTION)

            // The operation is created and started in both cases; the offline check only changes
            // the state beforehand.
            operation = eOperationVerificationIncoming(this)
            operation?.Start()

            return true

        } else return false
    }

    //  Requests the call permission, then starts the outgoing verification or accepts the incoming one
    private fun CheckPermission(): Boolean {
        eLog.DEBUG(TAG, "[InitAsOutgoing] post check permission")
        this.State(eVerificationState.OUTGOING_CHECK_PERMISSION)

        eCore.Get().PermissionManager().Check(ePermission.CALL, object : ePermissionCheckListener {
            override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean) {
                eLog.DEBUG(TAG, "[OnPermissionCheckResult] _granted/$_granted")

                if (_granted) {
                    if (IsOutgoing()) {
                        // Partner() is asserted non-null here; the online flag only chooses the
                        // state, and the start request is sent either way.
                        if (!Partner()!!.IsOnline())
                            State(eVerificationState.OUTGOING_WAIT_PARTNER_ONLINE)
                        else
                            State(eVerificationState.OUTGOING_PARTNER_ONLINE)

                        SendJNIOutgoingStart(
                            Partner()!!.UidTRI(),
                            UUID.randomUUID().toString(),
                            eCore.Get().AccountsCtrl().AccountCurrent()?.FullName()
                        )
                    } else {
                        // For a verification that is not outgoing, a granted permission goes
                        // straight to Accept, which forwards to the incoming operation.
                        Accept()
                    }
                } else {
                    eCore.ShowAlarmTag("no_permissions")
                    State(
                        if (IsOutgoing()) eVerificationState.OUTGOING_CHECK_PERMISSION_FAILED
                        else eVerificationState.INCOMING_CHECK_PERMISSION_FAILED
                    )
                    // A denied permission sets the matching failure state first and then closes
                    // with the closed-by-user result.
                    Close(eVerificationResult.VR_CLOSED_BY_USER)
                }
            }
        })

        return true
    }

    override fun OutgoingStartResult(chatId: Int, uid: UUID?, result: eVerificationStartResult) {
        super.OutgoingStartResult(chatId, uid, result)

        // Only SUCCESS starts media and the call screen; every other result is left to the base
        // handling.
        if (result == eVerificationStartResult.SUCCESS) {
            MediaServiceStart()
            aVerificationCall.Start(eApplication.Instance())
        }
    }

    //  - - -  Actions - - -

    override fun Accept() {
        eLog.DEBUG(TAG, "[Accept] post check permission")

        (operation as? eOperationVerificationIncoming)?.Accept()
    }

    override fun Reject() {
        super.Reject()

        (operation as? eOperationVerificationIncoming)?.Reject()

        // The media service is stopped even when no incoming operation exists.
        eMediaService.Instance()?.Stop()
    }

    override fun Establish(session_id: String?, sdp: String?) {
        eLog.DEBUG(TAG, "[Establish]")
        timeStart = System.currentTimeMillis()

        //  Show call screen with a short delay
        eUtilsUiThread.PostDelayed({ aVerificationCall.Start(eApplication.Instance()) }, 150)

        // The start time and the delayed screen launch are set before the base Establish runs, and
        // media is established only after it.
        super.Establish(session_id, sdp)

        //  Establish media
        eMediaService.Instance()?.Establish()
    }

    override fun Close(result: eVerificationResult) {
        eLog.DEBUG(TAG, "[Close]")

        super.Close(result)

        eMediaService.Instance()?.Stop()

        // Only a verification that reached COMPLETE is moved to CLOSED and reported to the native
        // layer; closing from any other state just stops media. A failed event send is only
        // logged.
        if (this.IsState(eVerificationState.COMPLETE)) {
            this.State(eVerificationState.CLOSED)

            eLog.ERROR(TAG, "[Close] close verification in C++")
            if(!eCore.EventSend(eJNIEventVerificationClose()))
                eLog.ERROR(TAG, "[Close] Can't close verification in C++")
        }
    }

    fun MuteToggle() {
        eCore.Get().MediaControl()?.VoiceMuteToggle()
    }

    fun SpeakerToggle() {
        eCore.Get().MediaControl()?.SpeakerphoneToggle()
    }

    //  - - - Events - - -

    override fun OnEvent(event: eEvent) {

        when (event.ID()) {
            // Only ID 401 is handled here, cast to eEventABRecordUpdate; every other event goes to
            // the base class.
            401 -> OnEventABRecordUpdate(event.Cast() as eEventABRecordUpdate)

            else -> super.OnEvent(event)
        }
    }

    private fun OnEventABRecordUpdate(evt: eEventABRecordUpdate) {

        // Matters only while waiting for the partner: an update for the same UidTRI that reports
        // online moves to OUTGOING_PARTNER_ONLINE, and other records or offline updates are
        // ignored.
        if (this.IsState(eVerificationState.OUTGOING_WAIT_PARTNER_ONLINE)) {

            if (this.Partner()!!.UidTRI() == evt.record.UidTRI() && evt.record.IsOnline())
                State(eVerificationState.OUTGOING_PARTNER_ONLINE)
        }
    }

    private fun MediaServiceStart() {
        eLog.DEBUG(TAG, "[MediaServiceStart]")

        //  Service
        if (eMediaService.Instance() != null) {
            // If the service instance already exists, no new intent is sent.
            eLog.DEBUG(TAG, "eMediaService already started")
        } else {

            val intent = Intent(eApplication.Instance(), eMediaService::class.java).apply {
                // The extras tell the service the call direction and that the call is a
                // verification.
                this.putExtra("com.app.stealthtalk.media_service.call_is_outgoing", IsOutgoing())
                this.putExtra("com.app.stealthtalk.media_service.call_is_verification", true)
            }

            // On Android O and later startForegroundService is used, which requires the service to
            // call startForeground shortly after; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                eApplication.Instance().startForegroundService(intent)
            else
                eApplication.Instance().startService(intent)
        }
    }

    //  - - - operation owner - - -

    override fun OnOperationComplete(operation: eOperation) {
        // The type of the stored field is tested, not the argument, so media starts only when that
        // field holds the incoming operation; the field is cleared afterwards in every case.
        if (this.operation is eOperationVerificationIncoming)
            MediaServiceStart()

        this.operation = null
    }

    override fun OnOperationFail(operation: eOperation) {
        // On failure the operation is dropped without starting media.
        this.operation = null
    }

    companion object {
        private const val TAG = "eVerificationCall"
    }
}
