package com.im.stealthtalk.api.controls.notifications_control.notifications.sds

import android.app.Notification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationItem
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.eCore

/**
 * Base of the new-message notifications. They all share one id, so a person, group or placeholder
 * notification replaces whichever of them is shown.
 */
abstract class eNotificationSDS
constructor(_channelId : String)
    : eNotification(R.id.notification_systembar_sds, _channelId) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        setCategory(Notification.CATEGORY_MESSAGE)
        setAutoCancel(true)
        setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        setPriority(Notification.PRIORITY_HIGH)
        setWhen(System.currentTimeMillis())
    }
    //---------------------------------------------------------------------------------------------
    //PROTECTED METHODS
    /**
     * Protected messages and the hide-text setting keep the message text out of the shade; a picture shows as the image text.
     */
    protected fun Text(_item : eNotificationItem) : String? =
        if (_item.IsProtected()) eLocalizationControl.Get("efragment_recent_sds_secured")
        else if (eCore.Get().SettingsControl().settingsApplication.hideTextInNotification) eLocalizationControl.Get("notification_system_message_new")
        else if (_item.IsImage()) eLocalizationControl.Get("notification_system_sds_income_type_image")
        else _item.Text()

    protected fun ClearActionAdd() {
        eNotificationUtils.ActionAdd(this, eNotificationUtils.ACTION_MESSAGES_CLEAR, "notification_system_sds_action_clear")
    }
    //---------------------------------------------------------------------------------------------
    companion object {
        @JvmStatic
        fun CancelNotification(_notificationManager : NotificationManagerCompat) {
            _notificationManager.cancel(R.id.notification_systembar_sds)
        }
    }
}
