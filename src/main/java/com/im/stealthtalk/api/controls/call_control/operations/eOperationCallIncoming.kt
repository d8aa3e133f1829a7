/*
 * Drives the incoming-call phase of one eCall: starting it posts an incoming-call notification and
 * starts the ringtone. Accept silences the ringtone, cancels the system-bar call notification and
 * checks the CALL permission; if it is granted, it sends the accept event when the lobby is online
 * or parks the call in ACCEPT_WAIT_CONNECTION otherwise, then completes. Reject silences, cancels
 * and completes.
 */
package com.im.stealthtalk.api.controls.call_control.operations

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.call_control.enums.eCallState
import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.controls.notifications_control.notifications.call.eNotificationCallIncoming
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.media.types.eCtrlIncomingRingtone
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.call.eJNIEventCallInAccept
import com.im.stealthtalk.ui.utils.eUtilsAppServices

class eOperationCallIncoming(val owner: eCall) : eOperation(owner) {
    companion object
    private val ringtoneControl: eCtrlIncomingRingtone = eCtrlIncomingRingtone(owner)

    override fun Start(): Boolean {
        // The notification and ringtone start only when the base operation agrees to start;
        // otherwise false is returned and neither is started.
        return if (super.Start()) {
            OnStart()
            true
        } else {
            false
        }
    }

    private fun OnStart() {
        val incomingCallNotification = eNotificationCallIncoming(owner)
        eUtilsAppServices.NotificationManager().notify(incomingCallNotification.NotificationId(), incomingCallNotification.build())
        ringtoneControl.Start()
    }

    fun Accept() {
        ringtoneControl.Stop()
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_call)

        val permCallback = object:ePermissionCheckListener {
            override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean) {
                if (_granted) {
                    eLog.DEBUG("eOperationCallIncoming", "[Accept] permission granted")
                    if (eCore.Get().LobbyControl().IsOnline()) {
                        eCore.EventSend(eJNIEventCallInAccept(owner.CallId()))
                    } else {
                        eLog.DEBUG("eOperationCallIncoming", "[OnPermissionCheckResult] ACCEPT_WAIT_CONNECTION")
                        owner.State(eCallState.ACCEPT_WAIT_CONNECTION)
                    }
                    OnComplete()
                } else {
                    owner.State(eCallState.FAILED_NO_PERMISSION)
                    eCore.ShowAlarmTag("no_permissions")
                    eCore.Get().CallControl().CallStop()
                    Stop()
                }
            }
        }
        // Accept's outcome is decided inside permCallback, which Check receives along with the
        // CALL permission.
        eCore.Get().PermissionManager().Check(ePermission.CALL, permCallback)
    }

    fun Reject() {
        ringtoneControl.Stop()
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_call)
        OnComplete()
    }

    /**
     * Silences the ringtone only; the notification and the operation stay as they are.
     */
    fun StopRinging() {
        ringtoneControl.Stop()
    }

}
