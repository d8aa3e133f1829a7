package com.im.stealthtalk.events.one_time_password

import com.im.stealthtalk.events.eEvent

/**
 * Carries the current one-time password, null when there is none, and its seconds left.
 */
class eEventOneTimePassword(val password: String?, val secondsToExpiration: Long) : eEvent(1800) {
}
