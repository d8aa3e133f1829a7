/*
 * Builds the high-priority notification for an incoming call. It offers reject and accept actions
 * and has a full-screen intent, so aCall can open without a tap. init sets the flags and channel
 * and builds the full-screen intent. It then fills the title and icon by group or one-to-one call,
 * adds reject through the shared helper, and adds accept through ActionAcceptAdd. The content
 * intent comes last. Accept needs its own action, flags and extra, which is why it is built
 * separately from the reject action and the plain tap intent.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.call

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.aCall
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

class eNotificationCallIncoming
constructor(_call : eCall)
    : eNotification(R.id.notification_systembar_call, "com.app.stealthtalk.notification.call_incoming") {
    //---------------------------------------------------------------------------------------------
    //DATA
    companion object{
        private const val TAG = "eNotificationCallIncoming"
    }
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG(TAG, "Create notification")
        val eABRecord = _call.Partner()
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        setCategory(Notification.CATEGORY_CALL)
        setChannelId("com.app.stealthtalk.notification.call_incoming")
        setContentText(eLocalizationControl.Get("call_incoming_is_calling"))
        setVibrate(longArrayOf())
        setOngoing(true)
        val notificationIntent = Intent(eApplication.Instance(), aCall::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The full-screen intent has highPriority set to true, which lets the system launch aCall
        // directly instead of only showing the notification. The running media service is
        // preferred as the creating context, and the application is the fallback when no service
        // instance exists.
        setFullScreenIntent(
            PendingIntent.getActivity(
                if (eMediaService.Instance() != null) eMediaService.Instance()
                else eApplication.Instance(), 0, notificationIntent,
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
            ), true
        )
        // Priority is read on devices below API 26, where there are no channels; PRIORITY_MAX
        // ranks this notification above the others.
        setPriority(Notification.PRIORITY_MAX)

        if(_call.IsGroup()) {
            setContentTitle(eLocalizationControl.Get("notification_system_call_group_call"))
            setLargeIcon(
                BitmapFactory.decodeResource(
                    eApplication.Instance().resources,
                    R.drawable.group_chat_avatar_inner_dark
                )
            )
        } else {
            setContentTitle(eABRecord?.FullName())
            setLargeIcon(eNotificationUtils.UserLogo(eABRecord?.LogoSmallRounded()))
        }
        eLog.DEBUG(TAG, "fill as call incoming")
        // Reject only needs the shared helper's default setup, with an action string and a
        // localized label key.
        eNotificationUtils.ActionAdd(this, "com.app.stealthtalk.notification.call.incoming.reject", "notification_system_call_incoming_action_reject")
        ActionAcceptAdd()
        setContentIntent(eNotificationUtils.NewPendingIntent(notificationIntent, 54231))
    }
    //---------------------------------------------------------------------------------------------
    //PRIVATE METHODS
    private fun ActionAcceptAdd(){
        val notificationIntent = Intent(eApplication.Instance(), aCall::class.java).apply {
            action = "com.app.stealthtalk.notification.call.incoming.accept"
            // CLEAR_TASK with NEW_TASK clears the existing task before aCall starts, so accepting
            // begins from a fresh task. The plain content intent does not clear the task.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_CLEAR_TASK).or(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("action_extra_call_accept", true)
        }
        // Request code 1870 differs from 54231 used for the content intent. The accept action also
        // makes the Intent unequal under filterEquals, so the two intents are not merged.
        val acceptPendingIntent = eNotificationUtils.NewPendingIntent(notificationIntent, 1870)
        // The icon id comes from the eExtensionsInt INVALID_ID extension, so the button is
        // labelled only by its localized text.
        addAction(NotificationCompat.Action.Builder(
            with(eExtensionsInt) { Int.INVALID_ID },
            eLocalizationControl.Get("notification_system_call_incoming_action_acept"),
            acceptPendingIntent).build())
    }
    //---------------------------------------------------------------------------------------------

}
