package com.im.stealthtalk.jni.events.one_time_password

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * The stored one-time password (null when there is none) and its seconds to expiration.
 */
open class eJNIEventOneTimePassword protected constructor(type: Int) : eJNIEvent(type) {
    constructor() : this(eJNIEvent.TYPE_ONE_TIME_PASSWORD)

    var password: String? = null
    var secondsToExpiration: Long = 0
}
