/*
 * Keeps the account's recovery data (a secret question and an email) and runs at most one setup or
 * update operation on it, while passing device-registration requests and replies between the
 * native core and the app's event router. Callers start an operation with RestoreInfoSetup or
 * RestoreInfoUpdate. That operation sees every native event through OnJNIEventHandle and reports
 * back through OnOperationComplete or OnOperationFail, both of which clear the operation slot. On
 * completion, the operation's question and email are copied into the shared eRestoreInfo and an
 * in-app notification is posted. Device requests go out through eCore.EventSend, and native
 * replies come back by type id and are re-sent as router events.
 */
package com.im.stealthtalk.api.controls.account_control

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.account_control.enums.eAccountRegisteringDeviceState
import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.api.controls.account_control.types.eRestoreInfo
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRegisteringDeviceBlockAck
import com.im.stealthtalk.events.account.eEventAccountRegisteringDeviceNew
import com.im.stealthtalk.events.account.eEventAccountRegisteringDeviceSkipAck
import com.im.stealthtalk.events.account.eEventAccountRegisteringDeviceUnblockAck
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckAlerts
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckBlockedDevices
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoSet
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceBlock
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceBlockAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceNew
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceSkip
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceSkipAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceUnblock
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceUnblockAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDevicesGet
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDevicesGetAck
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRestoreInfoUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eDeviceRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemRestoreInfoChange
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemRestoreInfoNotSet
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemRestoreInfoSet
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eAccountControl public constructor() : eOperationOwner {
    companion object {
    }

    /**
     * Holds the single running setup or update operation. A non-null value makes both
     * RestoreInfoSetup and RestoreInfoUpdate return false.
     */
    private var operation: eOperation? = null
    /**
     * Created once in init and never replaced. Native updates and completed operations overwrite
     * its fields, and Done clears them.
     */
    private val restoreInfo: eRestoreInfo

    /**
     * Runs after a setup finishes. It copies the operation's question into the shared restore
     * info, announces the change in the app and on the event router, and then returns.
     */
    private fun OnOperationSetupComplete(_setupOperation: eOperationRestoreInfoSetup) {
        val log: eLog = eLog
        log.DEBUG(eAccountControl::class.java.simpleName, "[OnOperationSetupComplete] complete")
        val restoreInfo: eRestoreInfo = RestoreInfo()
        restoreInfo.SecretQuestion(_setupOperation.Question())
        // Setup stores the masked email, while an update stores the operation's Email value.
        restoreInfo.Email(_setupOperation.EmailMasked())
        eCore.Get().InAppNotificationsControl()
            .NotificationPost(eInAppNotificationItemRestoreInfoSet())
        eEventRouter.Send(eEventAccountRestoreInfoSet())
    }

    /**
     * Unlike setup, an update posts only the change notification and sends no router event.
     */
    private fun OnOperationUpdateComplete(_updateOperation: eOperationRestoreInfoUpdate) {
        val log: eLog = eLog
        log.DEBUG(
            eAccountControl::class.java.simpleName,
            "[OnOperationUpdateComplete] update operation complete"
        )
        val restoreInfo: eRestoreInfo = RestoreInfo()
        restoreInfo.SecretQuestion(_updateOperation.Question())
        restoreInfo.Email(_updateOperation.Email())
        eCore.Get().InAppNotificationsControl()
            .NotificationPost(eInAppNotificationItemRestoreInfoChange())
    }

    /**
     * Returns true only if no operation was running and the new operation started. _allowSkip is
     * passed to the setup operation unchanged.
     */
    public fun RestoreInfoSetup(_allowSkip: Boolean = true): Boolean {
        if (operation != null) return false
        operation = eOperationRestoreInfoSetup(this, _allowSkip)
        // The start event is tracked only when Start succeeds.
        if (operation!!.Start()) {
            eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_RINFO_SET_START)
            return true
        }
        // A failed start is stopped before returning false, and the field still refers to that
        // operation.
        operation!!.Stop()
        return false
    }

    public fun RestoreInfoUpdate(): Boolean {
        if (operation != null) return false
        // Updating needs existing restore info. The !! below relies on IsAvailable meaning both
        // question and email are non-null; otherwise it throws NullPointerException.
        if (!restoreInfo.IsAvailable()) return false
        operation = eOperationRestoreInfoUpdate(
            this,
            restoreInfo.SecretQuestion()!!,
            restoreInfo.Email()!!
        )
        if (operation!!.Start()) return true
        operation!!.Stop()
        return false
    }

    /**
     * Only sends the request. Results come back as native replies of type 2308, each carrying one
     * device's fields, and are handled in OnJNIEventAccountRegisteringDevicesGetAck.
     */
    public fun GetBlockedDevices() {
        val success: Boolean =
            eCore.EventSend(eJNIEventAccountRegisteringDevicesGet())
        if (!success) {
            val log: eLog = eLog
            log.ERROR(eAccountControl::class.java.simpleName, "Can't send GetBlockedDevices")
        }
    }

    public fun BlockedDevice(_device: eDeviceRecyclerItem) {
        val success: Boolean = eCore.EventSend(
            eJNIEventAccountRegisteringDeviceBlock(_device.DeviceID())
        )
        if (success) {
            // The router event is sent as soon as the request is queued, without waiting for the
            // native block reply, which is relayed separately.
            eEventRouter.Send(eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock(_device))
        } else {
            val log: eLog = eLog
            log.ERROR(eAccountControl::class.java.simpleName, "Can't send AccountRegisteringDeviceBlock")
        }
    }

    /**
     * Follows the same pattern as BlockedDevice: the local skip event is sent when EventSend
     * succeeds, and a failure is only logged.
     */
    public fun DeviceSkip(_device: eDeviceRecyclerItem) {
        val success: Boolean =
            eCore.EventSend(
                eJNIEventAccountRegisteringDeviceSkip(_device.DeviceID())
            )
        if (success) {
            eEventRouter.Send(eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip(_device))
        } else {
            val log: eLog = eLog
            log.ERROR(eAccountControl::class.java.simpleName, "Can't send DeviceSkip")
        }
    }

    /**
     * No local event is sent here; the UI learns of the result only from the unblock reply of type
     * 2304.
     */
    public fun DeviceUnblock(_deviceID: String) {
        val success: Boolean = eCore.EventSend(
            eJNIEventAccountRegisteringDeviceUnblock(_deviceID)
        )
        if (!success) {
            val log: eLog = eLog
            log.ERROR(eAccountControl::class.java.simpleName, "Can't send DeviceUnblock")
        }
    }

    /**
     * Stops any running operation and wipes the stored question and email.
     */
    public fun Done() {
        if (operation != null) operation!!.Stop()
        restoreInfo.Clear()
    }

    /**
     * Branches on the operation held in the field, runs the matching completion handler, and then
     * frees the slot so a new operation can start.
     */
    public override fun OnOperationComplete(_operation: eOperation) {
        if (operation is eOperationRestoreInfoSetup) {
            eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_RINFO_SET_DONE)
            OnOperationSetupComplete(operation as eOperationRestoreInfoSetup)
        } else if (operation is eOperationRestoreInfoUpdate) {
            OnOperationUpdateComplete(operation as eOperationRestoreInfoUpdate)
        }
        operation = null
    }

    /**
     * A failed operation only frees the slot; no notification is posted and restore info stays
     * unchanged.
     */
    public override fun OnOperationFail(_operation: eOperation) {
        operation = null
    }

    public fun OnJNIEventHandle(_ev: eJNIEvent) {
        // The running operation is given each native event before this class handles the known
        // type ids, so both can react to the same event.
        if (operation != null) operation!!.OnJNIEventHandle(_ev)
        // Native event type ids
        when (_ev.type) {
            // Each branch casts the event to the class matching its type id. A type id paired with
            // the wrong class would throw ClassCastException.
            2310 -> {
                val rInfoEv: eJNIEventAccountRestoreInfoUpdate =
                    _ev.Cast() as eJNIEventAccountRestoreInfoUpdate
                OnJNIEventRestoreInfoUpdate(rInfoEv)
            }
            2308 -> {
                val RegisteringDevicesAck: eJNIEventAccountRegisteringDevicesGetAck =
                    _ev.Cast() as eJNIEventAccountRegisteringDevicesGetAck
                OnJNIEventAccountRegisteringDevicesGetAck(RegisteringDevicesAck)
            }
            2300 -> {
                val newDeviceEvent: eJNIEventAccountRegisteringDeviceNew =
                    _ev.Cast() as eJNIEventAccountRegisteringDeviceNew
                OnJNIEventAccountRegisteringDeviceNew(newDeviceEvent)
            }
            2302 -> {
                val newDeviceEvent: eJNIEventAccountRegisteringDeviceBlockAck =
                    _ev.Cast() as eJNIEventAccountRegisteringDeviceBlockAck
                OnJNIEventAccountRegisteringDeviceBlockAck(newDeviceEvent)
            }
            2306 -> {
                val newDeviceEvent: eJNIEventAccountRegisteringDeviceSkipAck =
                    _ev.Cast() as eJNIEventAccountRegisteringDeviceSkipAck
                OnJNIEventAccountRegisteringDeviceSkipAck(newDeviceEvent)
            }
            2304 -> {
                val newDeviceEvent: eJNIEventAccountRegisteringDeviceUnblockAck =
                    _ev.Cast() as eJNIEventAccountRegisteringDeviceUnblockAck
                OnJNIEventAccountRegisteringDeviceUnblockAck(newDeviceEvent)
            }
        }
    }

    /**
     * Stores the restore info reported by the native side, and may prompt the user when none is
     * set.
     */
    private fun OnJNIEventRestoreInfoUpdate(_ev: eJNIEventAccountRestoreInfoUpdate) {
        eLog.DEBUG(
            eAccountControl::class.java.simpleName, StringBuilder()
                .append("[OnJNIEventRestoreInfoUpdate] lobby/").append(
                    eCore.Get().LobbyControl().IsOnline()
                ).toString()
        )
        restoreInfo.Email(_ev.emailMasked)
        restoreInfo.SecretQuestion(_ev.secretQuestion)
        // The prompt appears only when both fields are null, account recovery is on in settings,
        // and the lobby has no operation running.
        if (restoreInfo.SecretQuestion() == null && restoreInfo.Email() == null && eCore.Get()
                .SettingsControl().settingsAccount.useAccountRecovery && !eCore.Get()
                .LobbyControl().HasOperation()
        ) {
            // Runs on the UI thread 1000 ms later; conditions are not checked again when it runs.
            eUtilsUiThread.PostDelayed({
                eCore.Get().InAppNotificationsControl()
                    .NotificationPost(eInAppNotificationItemRestoreInfoNotSet())
            }, 1000)
        }
    }

    /**
     * Copies the native event's fields one by one into a router event in the same order.
     */
    private fun OnJNIEventAccountRegisteringDeviceNew(_ev: eJNIEventAccountRegisteringDeviceNew) {
        val ip: String = _ev.ip
        val country: String? = _ev.country
        val province: String? = _ev.province
        val status: Int = _ev.state
        val registeringDT: Long = _ev.registeringDT
        val deviceID: String = _ev.deviceID
        val deviceModel: String = _ev.deviceModel
        eEventRouter.Send(
            eEventAccountRegisteringDeviceNew(
                ip,
                country,
                province,
                status,
                registeringDT,
                deviceID,
                deviceModel
            )
        )
    }

    private fun OnJNIEventAccountRegisteringDevicesGetAck(_ev: eJNIEventAccountRegisteringDevicesGetAck) {
        // The native state is used as an index into the enum's values, so a state outside 0 to
        // size minus 1 throws ArrayIndexOutOfBoundsException.
        val deviceState: eAccountRegisteringDeviceState = eAccountRegisteringDeviceState.values()[_ev.state]
        val ip: String? = _ev.ip
        val country: String? = _ev.country
        val province: String? = _ev.province
        val status: Int = _ev.state
        val dateTime: Long
        val deviceID: String? = _ev.deviceID
        val deviceModel: String? = _ev.deviceModel
        // New devices go to the alerts list stamped with their registration time. Any other state
        // goes to the blocked-devices list stamped with the time of its last state change.
        if (deviceState == eAccountRegisteringDeviceState.ACCOUNT_REGISTERING_DEVICE_STATE_NEW) {
            dateTime = _ev.registeringDT
            eEventRouter.Send(
                eEventAccountRegisteringDevicesGetAckAlerts(
                    ip,
                    country,
                    province,
                    status,
                    dateTime,
                    deviceID,
                    deviceModel
                )
            )
        } else {
            dateTime = _ev.stateChangeDT
            eEventRouter.Send(
                eEventAccountRegisteringDevicesGetAckBlockedDevices(
                    ip,
                    country,
                    province,
                    status,
                    dateTime,
                    deviceID,
                    deviceModel
                )
            )
        }
    }

    /**
     * Passes on only the device id from the native reply; the skip and unblock handlers below do
     * the same.
     */
    private fun OnJNIEventAccountRegisteringDeviceBlockAck(_ev: eJNIEventAccountRegisteringDeviceBlockAck) {
        eEventRouter.Send(eEventAccountRegisteringDeviceBlockAck(_ev.deviceId))
    }

    private fun OnJNIEventAccountRegisteringDeviceSkipAck(_ev: eJNIEventAccountRegisteringDeviceSkipAck) {
        eEventRouter.Send(eEventAccountRegisteringDeviceSkipAck(_ev.deviceId))
    }

    private fun OnJNIEventAccountRegisteringDeviceUnblockAck(_ev: eJNIEventAccountRegisteringDeviceUnblockAck) {
        eEventRouter.Send(eEventAccountRegisteringDeviceUnblockAck(_ev.deviceId))
    }

    public fun RestoreInfo(): eRestoreInfo {
        return restoreInfo
    }

    public fun HasOperation(): Boolean {
        return operation != null
    }

    /**
     * Callers must check HasOperation first, because this throws NullPointerException when no
     * operation is running.
     */
    public fun Operation(): eOperation {
        return operation!!
    }

    /**
     * Gives restoreInfo its only value, before any method can read it.
     */
    init {
        restoreInfo = eRestoreInfo()
    }
}
