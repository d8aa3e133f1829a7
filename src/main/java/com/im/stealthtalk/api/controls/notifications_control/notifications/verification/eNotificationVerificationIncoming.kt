/*
 * Builds the notification for an incoming verification request of either type. Only the text
 * depends on the type; both a tap and the full-screen launch open aVerificationIncoming. The
 * partner's name and logo come from Partner() and stay null when there is no partner. Posting it
 * under the shared verification id replaces whatever is shown there.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.verification

import android.app.Notification
import android.content.Intent
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.verification.aVerificationIncoming

/**
 * A partner asks to verify: full-screen over the lock screen with Reject and Accept. It shares its
 * id with the active verification notification.
 */
class eNotificationVerificationIncoming
constructor(_verification : eVerification)
    : eNotification(R.id.notification_systembar_verification, eNotificationUtils.CHANNEL_VERIFICATION_INCOMING) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG("eNotificationVerificationIncoming", "Create notification type/${_verification.Type()}")
        val partner = _verification.Partner()
        // Max priority with the full-screen intent lets the request come up over other apps.
        // Only-alert-once keeps re-posts from alerting again.
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        setOngoing(true)
        setCategory(Notification.CATEGORY_CALL)
        setPriority(Notification.PRIORITY_MAX)
        setContentTitle(partner?.FullName())
        setContentText(eLocalizationControl.Get(
            if (_verification.Type() == eVerificationType.BY_CALL) "verification_call_notification_title"
            else "verification_in_person_notification_title"))
        setLargeIcon(eNotificationUtils.UserLogo(partner?.LogoSmallRounded()))

        val notificationIntent = Intent(eApplication.Instance(), aVerificationIncoming::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // One pending intent serves both the tap and the full-screen launch, so both reach the
        // same activity under one request code.
        val pendingIntent = eNotificationUtils.NewPendingIntent(notificationIntent, eNotificationUtils.REQUEST_CODE_VERIFICATION_INCOMING)
        setContentIntent(pendingIntent)
        setFullScreenIntent(pendingIntent, true)

        // Reject is added before Accept, which sets their order on the notification.
        eNotificationUtils.ActionAdd(this, eNotificationUtils.ACTION_VERIFICATION_REJECT, "notification_system_call_incoming_action_reject")
        eNotificationUtils.ActionAdd(this, eNotificationUtils.ACTION_VERIFICATION_ACCEPT, "notification_system_call_incoming_action_acept")
    }
    //---------------------------------------------------------------------------------------------
}
