package com.im.stealthtalk.ui.utils

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates shown for billing periods, in the current app language.
 */
object eTimestampBilling {

    /**
     * Formats an expiry or renewal time given in epoch seconds as a day, e.g. "05 March 2025".
     */
    @JvmStatic
    fun ExpirationDateFormat(epochSeconds: Long): String {
        val locale = eLocalizationControl.LocaleCurrent() ?: Locale.getDefault()
        return SimpleDateFormat("dd MMMM yyyy", locale).format(Date(epochSeconds * 1000))
    }
}
