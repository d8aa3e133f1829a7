/*
 * Tracks billing state and expiration from native events, shows or cancels the billing system-bar
 * notification, and opens account web pages from notification actions. Native events enter through
 * OnJNIEventHandle; the handler updates state and expirationDate, picks a notification type from
 * the reason, and broadcasts eEventBillingStateUpdate so UI can read State() and ExpirationDate().
 * Ad campaign links open at once when the lobby is online. Otherwise the link is kept in
 * adCompanyApply, to be read through AdCompanyApply() and cleared with AdCompanyClean().
 */
package com.im.stealthtalk.api.controls.billing

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.enums.eBillingNotificationType
import com.im.stealthtalk.api.controls.billing.enums.eBillingNotifyReason
import com.im.stealthtalk.api.controls.billing.enums.eBillingState
import com.im.stealthtalk.api.controls.notifications_control.notifications.billing.eNotificationBilling
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.billing.eEventBillingStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.billing.eJNIEventAdCompanyApply
import com.im.stealthtalk.jni.events.billing.eJNIEventBillingStateNotify
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.activities.aAdCampaign
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemBillingExpired
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUrl

class eBillingControl {
    companion object {
        private const val TAG = "eBillingControl"

        /**
         * Login page, opened by the activate action and by every notification type except UPDATE.
         */
        private const val LINK_LOGIN_SITE = "https://account.messenger.example/site/login"
        /**
         * Subscriptions page, opened by the info action.
         */
        private const val LINK_SUBSCRIPTIONS = "https://messenger.example/subscriptions"
    }

    /**
     * Zero until the first state update or setter call.
     */
    private var expirationDate : Long = 0
    private var state = eBillingState.OK

    private var adCompanyApply : String? = null

//public interface
    public fun AdCompanyApply() : String?       { return this.adCompanyApply }
    public fun ExpirationDate() : Long          { return this.expirationDate }
    public fun State() : eBillingState          { return this.state          }

//external controls
    fun BillingStateUpdate(_state : eBillingState, _expirationDate : Long) {
        // Must run before state is overwritten, because NotificationDelete compares the previous
        // state with the incoming one.
        this.NotificationDelete(_state)
        eLog.DEBUG(TAG, "[BillingStateUpdate] state/$state, expirationDate/$_expirationDate")
        this.state = _state
        this.expirationDate = _expirationDate
        eEventRouter.Send(eEventBillingStateUpdate())
    }

    /**
     * Changes only the expiration; it sends no event and touches no notification.
     */
    fun ExpirationDate(_expirationDate : Long) {
        this.expirationDate = _expirationDate
    }

    /**
     * The system-bar notification is dismissed first; an UPDATE notification only dismisses, any
     * other type also opens the login page.
     */
    fun OnNotification(_type : eBillingNotificationType) {
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_billing)
        when(_type) {
            eBillingNotificationType.UPDATE -> {}
            else -> eUtilsUrl.URLOpen(LINK_LOGIN_SITE)
        }
    }

    fun NotificationActionInfo() {
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_billing)
        eUtilsUrl.URLOpen(LINK_SUBSCRIPTIONS)
    }

    fun NotificationActionActivate() {
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_billing)
        eUtilsUrl.URLOpen(LINK_LOGIN_SITE)
    }

    fun AdCompanyClean() {
        this.adCompanyApply = null
    }

//jni events
    fun OnJNIEventHandle(_event : eJNIEvent) {
        when(_event.type) {
            // billing state notify
            2200  -> this.OnJNIEventBillingStateNotify(
                _event.Cast() as eJNIEventBillingStateNotify
            )
            // ad company apply
            4001  -> this.OnJNIEventAdCompanyApply(
                _event.Cast() as eJNIEventAdCompanyApply
            )
        }
    }

    private fun OnJNIEventBillingStateNotify(_event : eJNIEventBillingStateNotify) {
        eLog.DEBUG(TAG, "[OnJNIEventBillingStateNotify] state/${_event.state}")

        // Same ordering rule: cancellation is decided against the state held before this event.
        this.NotificationDelete(eBillingState.FromValue(_event.state))

        this.expirationDate =
            _event.expirationDate
        this.state = eBillingState.FromValue(_event.state)

        // BY_STATE always yields a BLOCK notification; both BLOCK_DT reasons yield UPDATE;
        // DAILY_EXPIRATION yields DAILY. Any other reason shows nothing, but state is still stored
        // and the update event still sent.
        val notification = when(eBillingNotifyReason.FromValue(_event.reason)) {
            eBillingNotifyReason.BILLING_NOTIFY_REASON_BY_STATE -> {
                // Reads the state just assigned above, so the in-app expired item is posted only
                // when this event moved the account to BLOCKED.
                if(this.IsBlocked()) {
                    eCore.Get().InAppNotificationsControl().NotificationPost(
                        eInAppNotificationItemBillingExpired()
                    )
                }
                eNotificationBilling(eBillingNotificationType.BLOCK)
            }
            eBillingNotifyReason.BILLING_NOTIFY_REASON_BY_BLOCK_DT,
            eBillingNotifyReason.BILLING_NOTIFY_REASON_BY_BLOCK_DT_AND_STATE -> {
                eNotificationBilling(eBillingNotificationType.UPDATE)
            }
            eBillingNotifyReason.BILLING_NOTIFY_REASON_BY_DAILY_EXPIRATION -> {
                eNotificationBilling(eBillingNotificationType.DAILY)
            }
            else -> null
        }
        if(notification != null) {
            eLog.DEBUG(TAG, "[OnBillingStateNotify] show notification")
            // The id comes from the notification object itself, so a later notify with the same id
            // replaces the one shown.
            eUtilsAppServices.NotificationManager().notify(notification.NotificationId(), notification.build())
        }

        eEventRouter.Send(eEventBillingStateUpdate())
    }

    private fun OnJNIEventAdCompanyApply(_event : eJNIEventAdCompanyApply) {
        eLog.DEBUG(TAG, "[OnJNIEventAdCompanyApply]")
        // A null link is ignored and any pending link is kept.
        if(_event.link != null) {
            if(eCore.Get().LobbyControl().IsOnline())
                aAdCampaign.Start(_event.link!!)
            else {
                eLog.DEBUG(TAG, "[OnJNIEventAdCompanyApply] wait main activity")
                // Overwrites any earlier pending link, so only the most recent one is kept.
                this.adCompanyApply = _event.link
            }
        }
    }

//supps
    private fun IsBlocked() = this.state == eBillingState.BLOCKED

    /**
     * Cancels only on a BLOCKED to OK transition. For example, BLOCKED to BLOCKED or OK to BLOCKED
     * leaves the notification in place.
     */
    private fun NotificationDelete(_state : eBillingState) {
        if(this.state == eBillingState.BLOCKED &&
           _state == eBillingState.OK) {
            eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_billing)
        }
    }

}
