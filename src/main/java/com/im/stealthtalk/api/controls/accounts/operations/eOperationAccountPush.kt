/*
 * Turns one push payload into a notification or a billing update for the account it targets, as a
 * chain of states. Start posts the first step to the UI thread, and each State call runs the
 * handler for its new state at once. When the accounts list or the current account is not ready
 * yet, the chain parks in a wait state until OnEvent resumes it. Once the payload's dstUidTRI is
 * matched against the current account, the push is handled either as the current account's
 * (billing and JNI updates) or as another account's (a system notification with that account's
 * phone number).
 */
package com.im.stealthtalk.api.controls.accounts.operations

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.enums.eBillingNotificationType
import com.im.stealthtalk.api.controls.billing.enums.eBillingState
import com.im.stealthtalk.api.controls.billing.enums.eDeviceWakeUpReason
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.notifications.billing.eNotificationBilling
import com.im.stealthtalk.api.controls.notifications_control.notifications.non_deffault_account.eNotificationNonDefaultAccount
import com.im.stealthtalk.api.controls.notifications_control.notifications.sds.eNotificationSDSDummy
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.jni.events.background.eJNIEventBackgroundPushNotificationReceived
import com.im.stealthtalk.jni.events.billing.eJNIEventBillingStateUpdateByPush
import com.im.stealthtalk.ui.utils.eTimestampBilling
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

/**
 * Every payload field but reason may be null; each handler checks only the fields it reads and
 * quietly skips the rest.
 */
class eOperationAccountPush constructor(
    _owner: eOperationOwner,
    val reason: Int,
    val billingStateValue: Int?,
    val expirationDate: Long?,
    val uidTRI: Int?,
    val itemId: Int?,
    val dt: Long?,
    val adCompanyLink: String?,
    val srcUidTRI: Int?,
    val dstUidTRI: Int?,
) : eOperation(
    _owner
) {

    companion object {}

    /**
     * Only the two wait states have no handler in State; they end only through OnEvent, and only
     * if the matching event arrives while the operation is still in that state.
     */
    enum class eState {
        S_OPEN,
        S_CHECK_ACCOUNTS,
        S_WAIT_ACCOUNTS,
        S_CHECK_DEFAULT_ACCOUNT,
        S_WAIT_DEFAULT_ACCOUNT,
        S_PROCESS_PUSH,
        S_PROCESS_PUSH_ON_DEFAULT_ACCOUNT,
        S_PROCESS_PUSH_ON_NON_DEFAULT_ACCOUNT
    }

//
//    V A R S
//

    private var state = eState.S_OPEN

//
//    O V E R R I D E
//

    override fun Start(): Boolean {
        if (super.Start()) {
            // Posting means the first state runs after Start has returned true, on the UI thread,
            // not inside the caller's stack.
            eUtilsUiThread.Post {
                State(eState.S_CHECK_ACCOUNTS)
            }
            return true
        }
        return false
    }

    override fun OnEvent(_event: eEvent) {
        // 105: default account loaded, 7000: accounts loaded
        when (_event.ID()) {
            105 -> OnEventDefaultAccountLoaded()
            7000 -> OnEventAccountsLoaded()
            else -> super.OnEvent(_event)
        }
    }

//
//    S T A T E
//

    private fun State(_state: eState) {

        eLog.DEBUG("eOperationAccountPush", "[State] $state => $_state")

        // Set before dispatch, so a handler that calls State again overwrites it and the log shows
        // each step in order.
        state = _state

        when (state) {
            eState.S_CHECK_ACCOUNTS -> OnStateCheckAccounts()
            eState.S_CHECK_DEFAULT_ACCOUNT -> OnStateCheckDefaultAccount()
            eState.S_PROCESS_PUSH -> OnStateProcessPush()
            eState.S_PROCESS_PUSH_ON_DEFAULT_ACCOUNT -> OnStateProcessPushOnDefaultAccount()
            eState.S_PROCESS_PUSH_ON_NON_DEFAULT_ACCOUNT -> OnStateProcessPushOnNonDefaultAccount()
            else -> {}
        }

    }

    //
    //    C H E C K    A C C O U N T S
    //

    private fun OnStateCheckAccounts() {

        // With no accounts loaded yet, the chain parks until the accounts-loaded event.
        State(if (eCore.Get().AccountsCtrl().Accounts().isNotEmpty()) eState.S_CHECK_DEFAULT_ACCOUNT
        else eState.S_WAIT_ACCOUNTS)

    }

    //
    //    W A I T    A C C O U N T S
    //

    private fun OnEventAccountsLoaded() {
        // A late or duplicate load event in any other state is dropped, so the chain cannot be
        // restarted from the middle.
        if (state == eState.S_WAIT_ACCOUNTS) {
            State(eState.S_CHECK_DEFAULT_ACCOUNT)
        }
    }

    //
    //    C H E C K    D E F A U L T    A C C O U N T
    //

    private fun OnStateCheckDefaultAccount() {
        // When the core is not initialized, AccountsCtrl is never touched and the chain waits for
        // the default-account event.
        if (!eCore.IsInitialized()) {
            State(eState.S_WAIT_DEFAULT_ACCOUNT)
        } else {
            // A missing current account gives a null uidTRI, which is passed to IsValidId like any
            // other value; if it is rejected the chain waits.
            val uidTRIDefaultAccount = eCore.Get().AccountsCtrl().AccountCurrent()?.uidTRI
            State(
                if (eExtensionsInt.IsValidId(uidTRIDefaultAccount)) {
                    eState.S_PROCESS_PUSH
                } else {
                    eState.S_WAIT_DEFAULT_ACCOUNT
                }
            )
        }

    }

    //
    //
    //    W A I T    D E F A U L T    A C C O U N T
    //

    private fun OnEventDefaultAccountLoaded() {
        if (state == eState.S_WAIT_DEFAULT_ACCOUNT) {
            // The current account is not checked again here; OnStateProcessPush compares it with
            // dstUidTRI.
            State(eState.S_PROCESS_PUSH)
        }
    }

    //
    //    P R O C E S S    P U S H
    //

    private fun OnStateProcessPush() {

        // Without a target account there is nothing to route, so the operation fails.
        dstUidTRI ?: run {
            OnFail()
            return
        }

        // A null current account makes the comparison false, so the push goes down the non-default
        // path.
        State(
            if (eCore.Get().AccountsCtrl().AccountCurrent()?.uidTRI == dstUidTRI) {
                eState.S_PROCESS_PUSH_ON_DEFAULT_ACCOUNT
            } else {
                eState.S_PROCESS_PUSH_ON_NON_DEFAULT_ACCOUNT
            }
        )

    }

    //
    //    P R O C E S S    P U S H    O N    N O N - D E F A U L T    A C C O U N T
    //

    private fun OnStateProcessPushOnNonDefaultAccount() {
        // The target must be one of the loaded accounts; an unknown dstUidTRI fails the operation.
        val account =
            eCore.Get().AccountsCtrl().Accounts().firstOrNull { it.uidTRI == dstUidTRI }
                ?: run {
                    OnFail()
                    return
                }
        val wakeUpReason = eDeviceWakeUpReason.FromValue(reason)
        eLog.WARNING(
            "eOperationAccountPush",
            "[OnStateProcessPushOnNonDefaultAccount] wakeUpReason/$wakeUpReason"
        )
        // Stays null for reasons not listed below; no notification is posted then, but the
        // operation still completes.
        var message: String? = null
        when (wakeUpReason) {
            eDeviceWakeUpReason.SDS, eDeviceWakeUpReason.SDS_SECURE -> {
                // Each text comes from localization, with the English literal used only when the
                // lookup returns null.
                message = eLocalizationControl.Get("notification_system_message_new")
                    ?: "New message received"
            }

            eDeviceWakeUpReason.CALL,
            eDeviceWakeUpReason.CALL_SECURE,
            eDeviceWakeUpReason.VERIFICATION_CALL,
            eDeviceWakeUpReason.VERIFICATION_BLUETOOTH,
            eDeviceWakeUpReason.VERIFICATION_QR -> {
                message = eLocalizationControl.Get("notification_system_call_incoming")
                    ?: "Call incoming"
            }

            //
            //    B I L L I N G
            //
            eDeviceWakeUpReason.BILLING_BLOCK_DT_UPDATED -> {
                message =
                    eLocalizationControl.Get("billing_notification_explanation_state_updated")
                        ?: "Your PRO subscription expired. You have been downgraded to FREE plan."
            }

            eDeviceWakeUpReason.BILLING_STATE_UPDATED -> {
                val dtFormat =
                    eLocalizationControl.Get("billing_notification_explanation_state_updated_recharge")
                        ?: "PRO subscription renewed. Your PRO subscription expiry date has been extended to %s"
                message = String.format(
                    dtFormat,
                    eTimestampBilling.ExpirationDateFormat(
                        expirationDate ?: (System.currentTimeMillis() / 1000L)
                    )
                )
            }

            eDeviceWakeUpReason.BILLING_DAILY_EXPIRATION -> {
                val dtFormat =
                    eLocalizationControl.Get("billing_notification_explanation_daily_expiration")
                        ?: "PRO subscription will expire on %s. Please renew your subscription."
                message = String.format(
                    dtFormat,
                    eTimestampBilling.ExpirationDateFormat(
                        expirationDate ?: (System.currentTimeMillis() / 1000L)
                    )
                )
            }

            else -> {}
        }
        message?.let {

            // Builds "Account: <phone>", using the localized label when one exists.
            val title: String =
                String.format(
                    "%s: %s",
                    eLocalizationControl.Get("accounts_account") ?: "Account",
                    account.phoneNumber
                )

            val notification = eNotificationNonDefaultAccount(
                title,
                it,
                account.guid
            )

            // Cancelling the id first makes a repeat push for the same account replace its
            // notification rather than update it in place.
            eUtilsAppServices.NotificationManager().also {
                it.cancel(notification.NotificationId())
                it.notify(notification.NotificationId(), notification.build())
            }
        }

        // Reached both when a notification was posted and when the reason has no message.
        OnComplete()

    }

    //
    //    P R O C E S S    P U S H    O N    D E F A U L T    A C C O U N T
    //

    private fun OnStateProcessPushOnDefaultAccount() {

        val wakeUpReason = eDeviceWakeUpReason.FromValue(reason)
        eLog.WARNING(
            "eOperationAccountPush",
            "[OnStateProcessPushOnDefaultAccount] wakeUpReason/$wakeUpReason"
        )

        // Each Notify method below posts its work or returns early, so OnComplete runs without
        // waiting for that work.
        when (wakeUpReason) {
            eDeviceWakeUpReason.CALL,
            eDeviceWakeUpReason.VERIFICATION_CALL,
            eDeviceWakeUpReason.VERIFICATION_BLUETOOTH,
            eDeviceWakeUpReason.VERIFICATION_QR,
            eDeviceWakeUpReason.CALL_SECURE -> {
                NotifyCallOnDefaultAccount()
            }

            eDeviceWakeUpReason.SDS, eDeviceWakeUpReason.SDS_SECURE -> {
                NotifySDSOnDefaultAccount()
            }

            //
            //    B I L L I N G
            //
            eDeviceWakeUpReason.BILLING_BLOCK_DT_UPDATED -> {
                NotifyBillingBlockDTUpdatedOnDefaultAccount()
            }

            eDeviceWakeUpReason.BILLING_STATE_UPDATED -> {
                NotifyBillingStateOnDefaultAccount()
            }

            eDeviceWakeUpReason.BILLING_DAILY_EXPIRATION -> {
                NotifyBillingExpirationOnDefaultAccount()
            }

            else -> {}
        }

        OnComplete()

    }

    private fun NotifySDSOnDefaultAccount() {
        eLog.DEBUG("eOperationAccountPush", "[NotifySDSOnDefaultAccount] show dummy sds")

        eUtilsAppServices.NotificationManager().also {
            // Clears any earlier SDS notification before the dummy one is shown on the silent
            // channel.
            it.cancel(R.id.notification_systembar_sds)
            eNotificationSDSDummy().Show(
                it,
                "com.app.stealthtalk.notification.silent",
                null
            )
        }
    }

    private fun NotifyCallOnDefaultAccount() {

        // The null check runs inside the posted block, so a payload lacking uidTRI, itemId or dt
        // is dropped only once the block runs, and nothing is logged.
        eUtilsUiThread.PostWhenContextCanWork {

            if (
                uidTRI == null ||
                itemId == null ||
                dt == null
            ) {
                return@PostWhenContextCanWork
            }

            val jniEvent =
                eJNIEventBackgroundPushNotificationReceived(reason, uidTRI, itemId, dt)

            // The event carries the raw reason value, not the decoded enum.
            if (!eCore.EventSend(jniEvent)) {
                eLog.ERROR("eOperationAccountPush", "Can't send JNI billing state notify")
            }
        }

    }

    private fun NotifyBillingBlockDTUpdatedOnDefaultAccount() {

        // Both values are needed for BillingStateUpdate; if either is missing, nothing is posted
        // or sent.
        if (
            billingStateValue == null ||
            expirationDate == null
        ) {
            return
        }

        eUtilsUiThread.PostWhenContextCanWork {

            // Get state
            val state = eBillingState.FromValue(billingStateValue)

            // Update billing control states
            eCore.Get().BillingControl().BillingStateUpdate(state, expirationDate)

            // Post notification
            val notificationProperties = eNotificationBilling(
                eBillingNotificationType.UPDATE
            )
            eUtilsAppServices.NotificationManager().notify(
                notificationProperties.NotificationId(),
                notificationProperties.build()
            )

            // Checked after BillingStateUpdate, so the control's state already reflects this push;
            // the JNI event is sent only when that state is BLOCKED while the pushed state is OK.
            if (
                eCore.Get().BillingControl().State() == eBillingState.BLOCKED &&
                state == eBillingState.OK
            ) {
                eJNIEventBillingStateUpdateByPush().also {
                    it.state = billingStateValue
                    it.expirationDate = expirationDate
                    it.adCompanyLink = adCompanyLink

                    if (!eCore.EventSend(it)) {
                        eLog.ERROR(
                            "eOperationAccountPush",
                            "Can't send JNI billing state update"
                        )
                    }
                }
            }

        }

    }

    private fun NotifyBillingStateOnDefaultAccount() {

        if (
            billingStateValue == null ||
            expirationDate == null
        ) {
            return
        }

        eUtilsUiThread.PostWhenContextCanWork {

            // Get state
            val state = eBillingState.FromValue(billingStateValue)
            // Unlike the block-date case, a notification is always posted here and the JNI event
            // is always sent.
            eUtilsAppServices.NotificationManager().also { notificationManager ->
                eLog.WARNING("eOperationAccountPush", "state/$state")

                eCore.Get().BillingControl().BillingStateUpdate(state, expirationDate)

                // OK gives an UPDATE notification; every other state value gives a BLOCK
                // notification.
                if (state == eBillingState.OK) {
                    val notificationProperties = eNotificationBilling(
                        eBillingNotificationType.UPDATE
                    )
                    notificationManager.notify(
                        notificationProperties.NotificationId(),
                        notificationProperties.build()
                    )
                } else {
                    val notificationProperties = eNotificationBilling(
                        eBillingNotificationType.BLOCK
                    )
                    notificationManager.notify(
                        notificationProperties.NotificationId(),
                        notificationProperties.build()
                    )
                }

                eJNIEventBillingStateUpdateByPush().also {
                    it.state = billingStateValue
                    it.expirationDate = expirationDate
                    it.adCompanyLink = adCompanyLink

                    if (!eCore.EventSend(it)) {
                        eLog.ERROR("eOperationAccountPush", "Can't send JNI billing state update")
                    }
                }
            }

        }

    }

    private fun NotifyBillingExpirationOnDefaultAccount() {

        // Only the expiration date is needed; the billing state in the payload is not read.
        if (
            expirationDate == null
        ) {
            return
        }

        eUtilsUiThread.PostWhenContextCanWork {

            // Update billing control states
            eCore.Get().BillingControl().ExpirationDate(expirationDate)

            // Post notification
            val notificationProperties = eNotificationBilling(
                eBillingNotificationType.DAILY
            )
            eUtilsAppServices.NotificationManager().notify(
                notificationProperties.NotificationId(),
                notificationProperties.build()
            )

        }

    }
}
