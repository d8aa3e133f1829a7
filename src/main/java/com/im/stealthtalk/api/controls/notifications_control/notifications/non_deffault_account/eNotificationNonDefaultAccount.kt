/*
 * Builds the notification raised when a push names an account other than the loaded one.
 * Everything is set in init, so each push needs a new instance. The account guid rides as an extra
 * on the intent to aNonDefaultAccountNotificationListener, which lets a tap act on that account
 * rather than on the loaded one.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.non_deffault_account

import android.app.Notification
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.aNonDefaultAccountNotificationListener

/**
 * A push for an account other than the loaded one; a tap offers to switch to that account.
 */
class eNotificationNonDefaultAccount
constructor(_title : String, _text : String, _accountGuid : String)
    : eNotification(R.id.notification_non_default_account, eNotificationUtils.CHANNEL_SDS) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG("eNotificationNonDefaultAccount", "Create notification")
        setAutoCancel(true)
        setCategory(Notification.CATEGORY_MESSAGE)
        setPriority(Notification.PRIORITY_HIGH)
        setWhen(System.currentTimeMillis())
        setContentTitle(_title)
        setContentText(_text)
        setStyle(NotificationCompat.BigTextStyle().bigText(_text))

        // FLAG_ACTIVITY_NEW_TASK is needed because the intent starts an activity from the
        // application context, outside any activity task.
        val notificationIntent = Intent(eApplication.Instance(), aNonDefaultAccountNotificationListener::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(aNonDefaultAccountNotificationListener.EXTRA_KEY_ACCOUNT_GUID, _accountGuid)
        }
        // The notification id doubles as the request code of the pending intent.
        setContentIntent(eNotificationUtils.NewPendingIntent(notificationIntent, R.id.notification_non_default_account))
    }
    //---------------------------------------------------------------------------------------------
}
