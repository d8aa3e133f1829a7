/*
 * Holds the one-time password from core events and counts it down on the UI thread. Each event
 * restarts the countdown: Update cancels any pending tick, stores the password and its expiry, and
 * calls Tick at once. Tick broadcasts the state and re-posts itself every second while a password
 * is held.
 */
package com.im.stealthtalk.api.controls.one_time_password

import android.os.SystemClock

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.one_time_password.eEventOneTimePassword
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.one_time_password.eJNIEventOneTimePassword
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemOneTimePassword
import com.im.stealthtalk.ui.utils.eUtilsUiThread

/**
 * Keeps the account's one-time password until it expires. While one is held, eEventOneTimePassword
 * goes out every second with the seconds left; at expiry it goes out once more with no password.
 */
class eCtrlOneTimePassword {

    private var password: String? = null
    private var expirationTime: Long = 0

    private val ticker = Runnable { Tick() }

    fun OneTimePassword(): String? = password

    /**
     * Rounds up, so even 1 ms left reads 1 second and only a passed expiry reads 0. For example,
     * 2001 ms gives (2001+999)/1000 = 3.
     */
    fun OneTimePasswordSecondsToExpiration(): Long =
        if (password == null) 0 else maxOf(0L, (expirationTime - SystemClock.elapsedRealtime() + 999) / 1000)

    fun OnJNIEventHandle(_event: eJNIEvent) {
        when (_event.type) {
            // 3000: a new password arrived, 3001: the stored one
            3000 -> {
                Update(_event.Cast())
                // Only a new password that is still valid raises the in-app notification.
                if (password != null)
                    eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemOneTimePassword())
            }
            3001 -> Update(_event.Cast())
        }
    }

    private fun Update(_event: eJNIEventOneTimePassword) {
        eLog.DEBUG(TAG, "[Update] secondsToExpiration/${_event.secondsToExpiration}")
        // Removing the pending tick first keeps a single countdown running when events arrive back
        // to back.
        eUtilsUiThread.RemoveCallback(ticker)
        // A zero or negative lifetime clears the password, so the following Tick sends one event
        // with no password and stops.
        password = if (_event.secondsToExpiration > 0) _event.password else null
        expirationTime = SystemClock.elapsedRealtime() + _event.secondsToExpiration * 1000
        Tick()
    }

    private fun Tick() {
        val seconds = OneTimePasswordSecondsToExpiration()
        if (seconds == 0L)
            password = null
        eEventRouter.Send(eEventOneTimePassword(password, seconds))
        if (password != null)
            eUtilsUiThread.PostDelayed(ticker, 1000)
    }

    companion object {
        private const val TAG = "eCtrlOneTimePassword"
    }
}
