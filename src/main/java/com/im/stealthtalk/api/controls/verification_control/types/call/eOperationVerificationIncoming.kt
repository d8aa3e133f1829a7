/*
 * Drives the incoming-verification operation: starting it shows a system notification and starts
 * the ringtone, and the user then accepts or rejects. Accept runs a call-permission check. Its
 * listener either starts an outgoing verification, sends an accept event to the native layer,
 * parks the verification until authorization, or records a permission failure and closes it.
 * Accept and Reject both stop the ringtone, cancel the notification and complete the operation.
 */
package com.im.stealthtalk.api.controls.verification_control.types.call

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.notifications_control.notifications.verification.eNotificationVerificationIncoming
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationInAccept
import com.im.stealthtalk.ui.utils.eUtilsAppServices

import java.util.UUID

class eOperationVerificationIncoming(val owner: eVerificationCall) : eOperation(owner) {
    /**
     * Created with the operation, so Accept, Reject and StopRinging all stop the same player and
     * vibrator that OnStart started.
     */
    private val ringtoneControl = eCtrlVerificationIncomingRingtone(owner)

    override fun Start(): Boolean {
        // OnStart runs only when the base operation agrees to start; otherwise nothing is shown
        // and false is returned.
        if (super.Start()) {
            OnStart()
            return true
        }

        return false
    }

    private fun OnStart() {
        val incoming = eNotificationVerificationIncoming(owner)
        eUtilsAppServices.NotificationManager().notify(incoming.NotificationId(), incoming.build())

        ringtoneControl.Start()
    }

    fun Accept() {
        eCore.Get().PermissionManager().Check(ePermission.CALL, object : ePermissionCheckListener {
            override fun OnPermissionCheckResult(_permissions: ePermission, isGranted: Boolean) {
                if (isGranted) {
                    // Outgoing side: the partner's online status picks the waiting state, then a
                    // fresh random UUID is sent with the partner's uid and the current account's
                    // full name, which may be null.
                    if (owner.IsOutgoing()) {
                        if (owner.Partner()!!.IsOnline() == false) {
                            owner.State(eVerificationState.OUTGOING_WAIT_PARTNER_ONLINE)
                        } else {
                            owner.State(eVerificationState.OUTGOING_PARTNER_ONLINE)
                        }
                        owner.SendJNIOutgoingStart(
                            owner.Partner()!!.UidTRI(),
                            UUID.randomUUID().toString(),
                            eCore.Get().AccountsCtrl().AccountCurrent()?.FullName()
                        )
                    } else {
                        eLog.DEBUG(TAG, "[Accept]")
                        // An unauthorized accept is parked in ACCEPT_WAIT_AUTHORIZATION instead of
                        // being sent; a failed send is only logged.
                        if (eCore.Get().AuthControl().IsAuthorized()) {
                            if (eCore.EventSend(eJNIEventVerificationInAccept()) == false) {
                                eLog.ERROR(TAG, "Can't accept incoming verification")
                            }
                        } else {
                            owner.State(eVerificationState.ACCEPT_WAIT_AUTHORIZATION)
                        }
                    }
                } else {
                    // On denial the state records which side failed, then the verification closes
                    // as closed by the user.
                    eCore.ShowAlarmTag("no_permissions")
                    owner.State(
                        if (owner.IsOutgoing())
                            eVerificationState.OUTGOING_CHECK_PERMISSION_FAILED
                        else
                            eVerificationState.INCOMING_CHECK_PERMISSION_FAILED
                    )
                    owner.Close(eVerificationResult.VR_CLOSED_BY_USER)
                }
            }
        })
        // These steps run right after Check is called and do not wait for the listener's result.
        ringtoneControl.Stop()
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_verification)

        OnComplete()
    }

    /**
     * Reject only cleans up locally; no event is sent from here.
     */
    fun Reject() {
        ringtoneControl.Stop()
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_verification)

        OnComplete()
    }

    /**
     * Silences the ringing but keeps the notification and leaves the operation running.
     */
    fun StopRinging() {
        ringtoneControl.Stop()
    }

    companion object {
        private const val TAG = "eOperationVerificationIncoming"
    }
}
