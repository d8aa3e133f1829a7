/*
 * Builds the ongoing notification of a running verification. Its type picks both the text and the
 * activity a tap opens: call or in person. The partner's name and logo come from Partner(), and a
 * null partner leaves both null. It shares its id with eNotificationVerificationIncoming, so
 * posting it replaces whichever of the two is shown.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications.verification

import android.app.Notification
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.eNotificationUtils
import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.controls.verification_control.types.call.eVerificationCall
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.verification.aVerificationCall
import com.im.stealthtalk.ui.activities.verification.aVerificationInPerson

/**
 * The ongoing notification of a running verification, with an End action; a tap returns to its
 * screen. Once a verification call is connected the shade counts its time.
 */
class eNotificationVerificationCallActive
constructor(_verification : eVerification)
    : eNotification(R.id.notification_systembar_verification, eNotificationUtils.CHANNEL_VERIFICATION_CALL) {
    //---------------------------------------------------------------------------------------------
    //METHODS INIT
    init {
        eLog.DEBUG("eNotificationVerificationCallActive", "Create notification type/${_verification.Type()}")
        val partner = _verification.Partner()
        val isCall = _verification.Type() == eVerificationType.BY_CALL
        // Only-alert-once keeps re-posts silent. Ongoing with no auto-cancel keeps it in the shade
        // until it is cancelled.
        setOnlyAlertOnce(true)
        setAutoCancel(false)
        setOngoing(true)
        setCategory(Notification.CATEGORY_CALL)
        setVisibility(NotificationCompat.VISIBILITY_SECRET)
        setPriority(Notification.PRIORITY_MIN)
        setContentTitle(partner?.FullName())
        setContentText(eLocalizationControl.Get(
            if (isCall) "verification_call_actionbar_title" else "verification_in_person_actionbar_title"))
        setLargeIcon(eNotificationUtils.UserLogo(partner?.LogoSmallRounded()))

        (_verification as? eVerificationCall)?.timeStart?.takeIf { it > 0 }?.let {
            setWhen(it)
            setUsesChronometer(true)
        }

        val notificationIntent = Intent(eApplication.Instance(),
            if (isCall) aVerificationCall::class.java else aVerificationInPerson::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings back an existing verification screen instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        setContentIntent(eNotificationUtils.NewPendingIntent(notificationIntent, eNotificationUtils.REQUEST_CODE_VERIFICATION_CALL_ACTIVE))
        eNotificationUtils.ActionAdd(this, eNotificationUtils.ACTION_VERIFICATION_CALL_END, "call_active_end_call")
    }
    //---------------------------------------------------------------------------------------------
}
