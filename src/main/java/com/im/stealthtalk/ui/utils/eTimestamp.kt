/*
 * Turns epoch timestamps and durations into localized display strings for lists, chat rows, day
 * separators and countdowns. Six shared SimpleDateFormat fields hold the patterns. CheckFormat
 * rebuilds them when the locale or the device's 24-hour setting changes, and every date method
 * calls it first. Most date methods pick a pattern by comparing the timestamp's year and day of
 * year with now. Duration and FormatTimeDuration do plain arithmetic and use whatever locale the
 * last check stored.
 */
package com.im.stealthtalk.ui.utils

import android.text.format.DateFormat

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eApplication

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object eTimestamp {
    /**
     * Used by every formatter and by Duration. It is taken from localization control when that
     * returns a locale, otherwise from the JVM default, and only CheckFormat updates it
     * afterwards.
     */
    private var currentLocale =
        if (eLocalizationControl.LocaleCurrent() != null) eLocalizationControl.LocaleCurrent() else Locale.getDefault()
    /**
     * Starts true to match the 24-hour patterns below, so on a device set to 12-hour time the
     * first CheckFormat rebuilds all six formatters.
     */
    private var currentFormatIs24Hour: Boolean = true
    private var today: SimpleDateFormat = SimpleDateFormat("HH:mm", currentLocale)
    private var recentYear: SimpleDateFormat = SimpleDateFormat("dd MMM", currentLocale)
    private var recentOld: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy", currentLocale)
    private var chatOld: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy HH:mm", currentLocale)
    private var chatYear: SimpleDateFormat = SimpleDateFormat("dd MMM HH:mm", currentLocale)
    private var separator: SimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", currentLocale)

    /**
     * Zero counts as no timestamp and yields an empty string. Otherwise both calendars use the
     * device's default zone. A different year gives day, month and year, the same day gives only
     * the time, and any other day this year gives day and month.
     */
    fun DateTimeStringRecent(epochSeconds: Long): String {
        if (epochSeconds == 0L) {
            return ""
        }
        CheckFormat()
        val currentTime = GregorianCalendar(currentLocale)
        val chatMessage = Calendar.getInstance(currentTime.timeZone)
        // Seconds are scaled to milliseconds for Date; for example, 90 becomes 90,000.
        chatMessage.time = Date(epochSeconds * 1000)
        return if (currentTime.get(Calendar.YEAR) != chatMessage.get(Calendar.YEAR)) {
            recentOld.format(chatMessage.time)
        } else {
            if (currentTime.get(Calendar.DAY_OF_YEAR) == chatMessage.get(Calendar.DAY_OF_YEAR)) {
                today.format(chatMessage.time)
            } else {
                recentYear.format(chatMessage.time)
            }
        }
    }

    /**
     * Zero gets no special case here. The year and day comparisons run in UTC, but the chosen
     * formatter gets the device zone just before formatting. Near midnight, the branch therefore
     * follows the UTC date while the text shows the local one.
     */
    fun DateTimeStringChat(epochSeconds: Long): String {
        CheckFormat()
        val currentTime = GregorianCalendar(currentLocale)
        currentTime.timeZone = TimeZone.getTimeZone("UTC")
        val chatMessage = Calendar.getInstance(currentTime.timeZone)
        chatMessage.time = Date(epochSeconds * 1000)
        return if (currentTime.get(Calendar.YEAR) != chatMessage.get(Calendar.YEAR)) {
            // The formatters are shared fields, so each branch sets the zone on the formatter it
            // uses right before formatting.
            chatOld.timeZone = TimeZone.getDefault()
            chatOld.format(chatMessage.time)
        } else {
            if (currentTime.get(Calendar.DAY_OF_YEAR) == chatMessage.get(Calendar.DAY_OF_YEAR)) {
                today.timeZone = TimeZone.getDefault()
                today.format(chatMessage.time)
            } else {
                chatYear.timeZone = TimeZone.getDefault()
                chatYear.format(chatMessage.time)
            }
        }
    }

    /**
     * The calendar here only carries the Date; the output depends only on the separator pattern
     * and the zone set on it.
     */
    fun DateTimeStringSeparator(epochSeconds: Long): String {
        CheckFormat()
        val currentTime = GregorianCalendar(currentLocale)
        currentTime.timeZone = TimeZone.getTimeZone("UTC")
        val chatMessage = Calendar.getInstance(currentTime.timeZone)
        chatMessage.time = Date(epochSeconds * 1000)
        separator.timeZone = TimeZone.getDefault()
        return separator.format(chatMessage.time)
    }

    fun TimestampFormattedFull(epochSeconds: Long): String {
        CheckFormat()
        val currentTime = GregorianCalendar(currentLocale)
        currentTime.timeZone = TimeZone.getTimeZone("UTC")
        val chatMessage = Calendar.getInstance(currentTime.timeZone)
        chatMessage.time = Date(epochSeconds * 1000)
        chatOld.timeZone = TimeZone.getDefault()
        return chatOld.format(chatMessage.time)
    }

    /**
     * Always prints day, month and time without a year, even when the timestamp falls in another
     * year.
     */
    fun DateTimeAntiBruteForce(epochSeconds: Long): String {
        CheckFormat()
        val currentTime = GregorianCalendar(currentLocale)
        currentTime.timeZone = TimeZone.getTimeZone("UTC")
        val chatMessage = Calendar.getInstance(currentTime.timeZone)
        chatMessage.time = Date(epochSeconds * 1000)
        chatYear.timeZone = TimeZone.getDefault()
        return chatYear.format(chatMessage.time)
    }

    /**
     * Splits seconds into hours, minutes and seconds. When sent is true, it shows one unit rounded
     * up and padded with spaces; otherwise it lists the parts.
     */
    fun Duration(_seconds: Long, sent: Boolean = true): String {
        var hours = _seconds / 3600
        var seconds = _seconds - hours * 60 * 60
        val minutes = seconds / 60
        seconds -= minutes * 60
        seconds %= 60
        if (sent) {
            var result = ""
            if (hours > 0) {
                if (minutes > 0) {
                    // Leftover minutes round the hours up. For example, 3,900 s (1 h 5 min) shows
                    // 2 hours, while exactly 3,600 s keeps hours at 1 and is shown as 60 minutes.
                    hours++
                }
                result = if (hours == 1L) {
                    String.format(currentLocale, " %d%s ", 60, eLocalizationControl.Get("min"))
                } else {
                    String.format(currentLocale, " %d%s ", hours, eLocalizationControl.Get("hour"))
                }
            } else if (minutes > 0) {
                // Leftover seconds round the minutes up: 90 s is 1 min 30 s and shows 2 minutes.
                val timer = if (seconds > 0) minutes + 1 else minutes
                result = String.format(currentLocale, " %d%s ", timer, eLocalizationControl.Get("min"))
            } else if (seconds >= 0) {
                result = String.format(currentLocale, " %d%s ", seconds, eLocalizationControl.Get("sec"))
            } else {
                result =String.format(currentLocale, " 0%s ", eLocalizationControl.Get("sec"))
            }
            return result
        } else {
            // For example, 3,725 s gives 1 hour, 2 minutes and 5 seconds, each number followed
            // directly by its localized unit. Minutes appear whenever hours do, even when zero,
            // and input of zero or less yields an empty string.
            var result = ""
            if (hours > 0) {
                result += String.format(currentLocale, "%d%s ", hours, eLocalizationControl.Get("hour"))
            }
            if (hours > 0 || minutes > 0) {
                result += String.format(currentLocale, "%d%s ", minutes, eLocalizationControl.Get("min"))
            }
            if (seconds > 0) {
                result += String.format(currentLocale, "%d%s", seconds, eLocalizationControl.Get("sec"))
            }
            return result.trim()
        }
    }

    /**
     * Formats the current moment with the full date-and-time pattern in the device zone; the UTC
     * zone on the calendar does not change the printed text.
     */
    fun CurrentTimestampFormatted(): String {
        CheckFormat()
        val currentTime = GregorianCalendar(currentLocale)
        currentTime.timeZone = TimeZone.getTimeZone("UTC")

        chatOld.timeZone = TimeZone.getDefault()
        return chatOld.format(currentTime.time)
    }

    fun FormatTimeDuration(epochSeconds: Long): String {
        // The argument is subtracted from the current time in milliseconds, so the split below
        // treats it as milliseconds. For example, 3,723,000 ms elapsed gives "01:02:03 ", and
        // under an hour only minutes and seconds appear, such as "05:07 ", both with a trailing
        // space.
        val duration = System.currentTimeMillis() - epochSeconds
        val hour = duration / (1000 * 60 * 60)
        val min = (duration - hour * 1000 * 60 * 60) / (1000 * 60)
        val sec = (duration - hour * 1000 * 60 * 60 - min * 1000 * 60) / 1000
        val result: String = if (hour > 0) {
            String.format(currentLocale, "%02d:%02d:%02d ", hour, min, sec)
        } else {
            String.format(currentLocale, "%02d:%02d ", min, sec)
        }
        return result
    }

    /**
     * @return 0 -> already expired [1 -> less than two days left] [>1 -> whole days left]
     */
    fun FileTransferAvailability(epochSeconds: Long): Int {
        // Converts to milliseconds and measures the time left. Anything under one day returns 1,
        // and longer spans return whole days rounded down, so 36 hours also gives 1 and 50 hours
        // gives 2.
        val duration = epochSeconds * 1000 - System.currentTimeMillis()
        return when {
            duration < 0 -> {
                0
            }
            duration < (1000 * 60 * 60 * 24) -> {
                1
            }
            else -> {
                (duration / (1000 * 60 * 60 * 24)).toInt()
            }
        }
    }

    /**
     * Keeps the patterns in line with the current locale and the system 24-hour preference; when
     * neither has changed, the existing formatter instances are kept.
     */
    fun CheckFormat() {
        val current =
            if (eLocalizationControl.LocaleCurrent() != null) eLocalizationControl.LocaleCurrent() else Locale.getDefault()
        if (currentFormatIs24Hour != DateFormat.is24HourFormat(eApplication.Instance()) || (currentLocale != current)) {
            currentLocale = current
            currentFormatIs24Hour = DateFormat.is24HourFormat(eApplication.Instance())
            if (currentFormatIs24Hour) {
                today = SimpleDateFormat("HH:mm", currentLocale)
                recentYear = SimpleDateFormat("dd MMM", currentLocale)
                recentOld = SimpleDateFormat("dd MMM yyyy", currentLocale)
                chatOld = SimpleDateFormat("dd MMM yyyy HH:mm", currentLocale)
                chatYear = SimpleDateFormat("dd MMM HH:mm", currentLocale)
                separator = SimpleDateFormat("dd MMMM yyyy", currentLocale)
            } else {
                // The 12-hour patterns differ only in using hh plus an AM/PM marker; the date-only
                // patterns are the same in both modes.
                today = SimpleDateFormat("hh:mm aa", currentLocale)
                recentYear = SimpleDateFormat("dd MMM", currentLocale)
                recentOld = SimpleDateFormat("dd MMM yyyy", currentLocale)
                chatOld = SimpleDateFormat("dd MMM yyyy hh:mm aa", currentLocale)
                chatYear = SimpleDateFormat("dd MMM hh:mm aa", currentLocale)
                separator = SimpleDateFormat("dd MMMM yyyy", currentLocale)
            }
        }
    }
}
