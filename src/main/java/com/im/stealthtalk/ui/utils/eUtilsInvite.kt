package com.im.stealthtalk.ui.utils

import android.content.Intent
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore

/**
 * Utilities for inviting users.
 */
object eUtilsInvite {
    // <editor-fold desc="------------- INVITE USER -------------">

    /**
     * method open system dialog for user (for sharing and invite own friends to this talk).
     */
    fun Invite() {
        // make sharing intent with all possible apps for sharing.
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, eLocalizationControl.Get("invite_email_subject"))
        // The localized text takes its placeholders in this order: app name, phone, first name,
        // last name. The names fall back to empty text when there is no current account.
        val shareBody = String.format(
                eLocalizationControl.Get("invite_text"),
                eApplication.ApplicationContext().resources.getString(R.string.app_name),
                eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber,
                eCore.Get().AccountsCtrl().AccountCurrent()?.firstName ?: "",
                eCore.Get().AccountsCtrl().AccountCurrent()?.lastName ?: "")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

        // open system dialog.
        val chooserIntent = Intent.createChooser(sharingIntent,
                eLocalizationControl.Get("invite_chooser_title"))
        // Starting an activity from the application context, not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        eApplication.ApplicationContext().startActivity(chooserIntent)
    }

    // </editor-fold desc="------------- INVITE USER -------------">
}
