/*
 * Builds an auto-dismissing missed-call notification under an id the caller chooses. That same id
 * serves as the PendingIntent request code and is passed to aChat.CreateIntent, so separate
 * missed-call notifications keep separate intents. The tap intent and the full-screen intent are
 * both built from the one aChat intent. The title joins two localized words and capitalizes only
 * its first letter.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.call

import android.app.Notification
import android.app.PendingIntent
import android.os.Build
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.aChat

class eNotificationCallMissed
constructor(notificationId : Int, text : String?)
    : eNotification(notificationId, "com.app.stealthtalk.notification.call_incoming") {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG(eNotificationCallMissed::class.java.simpleName, "Create notification")
        setOnlyAlertOnce(true)
        setAutoCancel(true)
        setCategory(Notification.CATEGORY_CALL)
        setChannelId("com.app.stealthtalk.notification.call_incoming")
        // A null or blank text leaves the notification with no body line.
        if(!text.isNullOrBlank()) setContentText(text)
        val notificationIntent = aChat.CreateIntent(eApplication.Instance(), notificationId)
        setContentIntent(eNotificationUtils.NewPendingIntent(notificationIntent, notificationId))
        setFullScreenIntent(
            PendingIntent.getActivity(
                eApplication.Instance(), notificationId, notificationIntent,
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
            ),
            true
        )
        setPriority(Notification.PRIORITY_MAX)
        val str = String.format("%s %s",
            eLocalizationControl.Get("achat_system_notification_call_type_missed"),
            eLocalizationControl.Get("achat_system_notification_call"))
        // Only the first character is capitalized, using the current locale, so "missed call"
        // becomes "Missed call". If the first localized word is empty, the string starts with the
        // separating space, which is not lower case and is kept as is.
        val title = if (str.isNotEmpty()) str[0].let { if(it.isLowerCase()) it.titlecase(
            eLocalizationControl.LocaleCurrent()
        ) else it.toString() } + str.substring(1) else str
        setContentTitle(title)
    }
    //---------------------------------------------------------------------------------------------
}
