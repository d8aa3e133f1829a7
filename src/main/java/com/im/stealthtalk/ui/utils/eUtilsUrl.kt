/*
 * Opens a URL in any app that can view it, through the system chooser. When no activity can handle
 * the URL, it copies the URL to the clipboard and shows a localized alarm that includes the URL. A
 * null URL is only logged.
 */
package com.im.stealthtalk.ui.utils

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore

object eUtilsUrl {

    /**
     * Method start activity for display URL browser page.
     * If no activity can open the URL, it is copied to the clipboard instead.
     */
    @JvmStatic
    fun URLOpen(url: String?) {
        eLog.DEBUG("eUtilsUrl", "[URLOpen] _url/$url")

        if (url != null) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // start target activity.
            val packageManager = eApplication.ApplicationContext().packageManager
            val activities = packageManager?.queryIntentActivities(intent, 0)
            when {
                // A missing package manager also leads here, because the safe call yields null.
                // With the copy fallback, the URL still reaches the user.
                activities == null || activities.isEmpty() -> {
                    eUtilsAppServices.ClipboardManager().setPrimaryClip(ClipData.newPlainText("", url))
                    val showMessage = String.format(eLocalizationControl.Get("acontact_info_property_value_copy"),
                            url)
                    eCore.ShowAlarm(showMessage)
                }
                else -> eApplication.ApplicationContext()
                        .startActivity(Intent.createChooser(intent, "Open URL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
