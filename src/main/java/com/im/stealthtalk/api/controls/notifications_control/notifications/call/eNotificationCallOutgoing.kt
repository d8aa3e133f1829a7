/*
 * Builds the ongoing notification shown while an outgoing call is being placed. It has a single
 * end-call action and a tap intent that reopens aCall. The body text depends on whether the
 * partner is reported online, and the title and icon switch between group and one-to-one calls as
 * in the other call notifications. It shares the notification_systembar_call id, so a later
 * active-call notification with the same tag replaces it.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.call

import android.app.Notification
import android.content.Intent
import android.graphics.BitmapFactory
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.aCall

class eNotificationCallOutgoing
constructor(_call : eCall)
    : eNotification(R.id.notification_systembar_call, "com.app.stealthtalk.notification.call_active") {
    //---------------------------------------------------------------------------------------------
    //DATA
    private val TAG = "eNotificationCallOutgoing"
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG(TAG, "Create notification")
        val eABRecord = _call.Partner()
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        // No timestamp is shown here. The active call notification, by contrast, counts up from
        // the call's start time.
        setShowWhen(false)
        setOngoing(true)
        setCategory(Notification.CATEGORY_CALL)
        setChannelId("com.app.stealthtalk.notification.call_active")
        setPriority(Notification.PRIORITY_MIN)
        // The check is IsOnline() == true, so a null partner is treated like an offline one and
        // both show the connecting text.
        setContentText(
            eLocalizationControl.Get(
                if (eABRecord?.IsOnline() == true) "call_active_status_outgoing"
                else "call_incoming_connecting"
            )
        )
        // Only the end-call action is offered while dialing; speaker and mute are added in the
        // active call notification.
        eNotificationUtils.ActionAdd(this, "com.app.stealthtalk.notification.call.end", "call_active_end_call")
        if(_call.IsGroup()) {
            setContentTitle(eLocalizationControl.Get("notification_system_call_group_call"))
            setLargeIcon(
                BitmapFactory.decodeResource(
                eApplication.Instance().resources,
                    R.drawable.group_chat_avatar_inner_dark
                )
            )
        }else{
            setContentTitle(eABRecord?.FullName())
            setLargeIcon(eNotificationUtils.UserLogo(eABRecord?.LogoSmallRounded()))
        }
        val notificationIntent = Intent(eApplication.Instance(), aCall::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Uses request code 54231, the same code the active and incoming call notifications pass
        // for their content intent.
        setContentIntent(
            eNotificationUtils.NewPendingIntent(
                notificationIntent, 54231
            )
        )
    }
    //---------------------------------------------------------------------------------------------
}
