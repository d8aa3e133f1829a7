/*
 * Builds the ongoing notification shown while a call is connected, using the eCall's partner
 * record, group flag and active start time. The constructor does all the work: flags, a running
 * chronometer, three action buttons, a title and icon that differ for group and one-to-one calls,
 * and a content intent that reopens aCall. It uses the id notification_systembar_call, as the
 * incoming and outgoing call notifications do. Posting it with the same tag therefore replaces
 * whichever of those is showing.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.call

import android.app.Notification
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.aCall

class eNotificationCallActive
constructor(_call : eCall)
    : eNotification(R.id.notification_systembar_call, "com.app.stealthtalk.notification.call_incoming") {
    //---------------------------------------------------------------------------------------------
    //DATA
    private val TAG = "eNotificationCallActive"
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG(TAG, "Create notification")
        val eABRecord = _call.Partner()
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        setDefaults(Notification.DEFAULT_LIGHTS.or(Notification.DEFAULT_VIBRATE))
        // This replaces the call_incoming channel passed to the base constructor. On API 26 and
        // above, Show sets the channel again from its own argument.
        setChannelId("com.app.stealthtalk.notification.call_active")
        // Together with setUsesChronometer, this makes the notification show a timer counting up
        // from the call's active start time instead of a fixed timestamp.
        setWhen(_call.CallActiveTimeStart())
        setUsesChronometer(true)
        setCategory(Notification.CATEGORY_CALL)
        setVisibility(NotificationCompat.VISIBILITY_SECRET)
        setOngoing(true)
        setPriority(Notification.PRIORITY_MIN)
        val notificationIntent = Intent(eApplication.Instance(), aCall::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing aCall to the front instead of stacking
            // a second one. NEW_TASK is required because the activity is started from outside an
            // activity context.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        setContentText(eLocalizationControl.Get("call_active_call_active"))
        eNotificationUtils.ActionAdd(this, "com.app.stealthtalk.notification.call.speaker", "call_active_speacker")
        eNotificationUtils.ActionAdd(this, "com.app.stealthtalk.notification.call.mute", "call_active_mute")
        eNotificationUtils.ActionAdd(this, "com.app.stealthtalk.notification.call.end", "call_active_end_call")
        if(_call.IsGroup()) {
            setContentTitle(eLocalizationControl.Get("notification_system_call_group_call"))
            setLargeIcon(
                BitmapFactory.decodeResource(
                eApplication.Instance().resources,
                    R.drawable.group_chat_avatar_inner_dark
                )
            )
        }else {
            // Partner may be null, and then both the title and the logo argument passed to
            // UserLogo are null.
            setContentTitle(eABRecord?.FullName())
            setLargeIcon(eNotificationUtils.UserLogo(eABRecord?.LogoSmallRounded()))
        }
        setContentIntent(eNotificationUtils.NewPendingIntent(notificationIntent, 54231))
    }
    //---------------------------------------------------------------------------------------------
}
