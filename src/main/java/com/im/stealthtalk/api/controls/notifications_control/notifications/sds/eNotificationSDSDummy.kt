package com.im.stealthtalk.api.controls.notifications_control.notifications.sds

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.aMainActivity

/**
 * Placeholder for a message that a push announced before the core has loaded it; it names no
 * sender and opens the Recent tab.
 */
class eNotificationSDSDummy
constructor()
    : eNotificationSDS(eNotificationUtils.CHANNEL_SILENT) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG("eNotificationSDSDummy", "Create notification")
        setContentTitle(eLocalizationControl.Get("notification_system_message_new"))
        setContentIntent(eNotificationUtils.NewPendingIntent(
            aMainActivity.CreateIntent(eApplication.Instance(), aMainActivity.TAB_RECENT), eNotificationUtils.REQUEST_CODE_SDS_GROUP))
    }
    //---------------------------------------------------------------------------------------------
}
