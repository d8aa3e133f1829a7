/*
 * Builds the status-bar notification for a billing state chosen by the eBillingNotificationType
 * passed to the constructor. All setup happens in init, in this order: shared flags, a body text
 * picked per type, a broadcast content intent that carries the type, and then two action buttons
 * for every type except UPDATE. The notification id and the starting channel come from the
 * eNotification base. Nothing is posted until a caller runs Show on the built object.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.billing

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.enums.eBillingNotificationType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eTimestampBilling

class eNotificationBilling
constructor(_type : eBillingNotificationType)
    : eNotification(R.id.notification_systembar_billing, "com.app.stealthtalk.notification.billing"){
    //---------------------------------------------------------------------------------------------
    //DATA
    private val TAG = "eNotificationBilling"
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG(TAG, "Create notification _type/$_type")
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        setWhen(System.currentTimeMillis())
        setCategory(Notification.CATEGORY_STATUS)
        // VISIBILITY_SECRET keeps the notification off the lock screen entirely. setOnlyAlertOnce
        // means that reposting under the same id updates the notification without a new sound or
        // vibration.
        setVisibility(NotificationCompat.VISIBILITY_SECRET)

        setLargeIcon(BitmapFactory.decodeResource(eApplication.ApplicationContext().resources,
                R.drawable.ic_stealthtalk))
        setContentTitle(eLocalizationControl.Get("billing_notification_content_title_expire"))

        when (_type) {
            eBillingNotificationType.BLOCK -> {
                val str = eLocalizationControl.Get("billing_notification_explanation_state_updated")
                setStyle(NotificationCompat.BigTextStyle().bigText( str ))
            }

            eBillingNotificationType.UPDATE -> {
                val str = eLocalizationControl.Get("billing_notification_explanation_state_updated_recharge")
                // The localized string is used as a format pattern, and its placeholder receives
                // the expiration date as formatted by eTimestampBilling. String.format ignores
                // surplus arguments, so a string without a placeholder simply shows no date.
                val stp = eTimestampBilling.ExpirationDateFormat(
                        eCore.Get().BillingControl().ExpirationDate())
                setStyle(NotificationCompat.BigTextStyle().bigText(String.format(str, stp)))
            }

            eBillingNotificationType.DAILY -> {
                val str = eLocalizationControl.Get("billing_notification_explanation_daily_expiration")
                val stp = eTimestampBilling.ExpirationDateFormat(
                        eCore.Get().BillingControl().ExpirationDate())
                setStyle(NotificationCompat.BigTextStyle().bigText(String.format(str, stp)))
            }

            else -> {}
        }
        setPriority(Notification.PRIORITY_MIN)
        val broadcastIntent = Intent().apply {
            action = "stealthtalk.broadcast.action.BILLING"
            setPackage(eApplication.ApplicationContext().packageName)
            // The enum value travels as a Serializable extra, so the receiver can tell which
            // billing type the tap came from.
            putExtra("stealthtalk.broadcast.action.billing.reason", _type)
        }
        // The request code and the action and package stay the same for every billing
        // notification, so FLAG_UPDATE_CURRENT makes them all share one PendingIntent whose extra
        // is overwritten by the latest type. FLAG_IMMUTABLE is only available from API 23, which
        // is why it is added only there.
        val pendingIntent = PendingIntent.getBroadcast(
                eApplication.ApplicationContext(),
                54238,
                broadcastIntent,
                if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
        )
        setContentIntent(pendingIntent)
        // UPDATE gets no buttons. BLOCK, DAILY and any other type get the activate and info
        // actions.
        if (_type != eBillingNotificationType.UPDATE) {
            eNotificationUtils.ActionAdd(this,
                    "com.app.stealthtalk.notification.billing.activate",
                    "billing_notification_action_activate")
            eNotificationUtils.ActionAdd(this,
                    "com.app.stealthtalk.notification.billing.info",
                    "billing_notification_action_info")
        }
    }//END init
    //---------------------------------------------------------------------------------------------
}
