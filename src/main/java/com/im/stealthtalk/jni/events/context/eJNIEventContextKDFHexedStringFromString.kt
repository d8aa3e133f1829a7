package com.im.stealthtalk.jni.events.context

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * Sent with the plain string in value; the core answers with the same event type holding the hexed KDF result.
 */
class eJNIEventContextKDFHexedStringFromString : eJNIEvent(eJNIEvent.TYPE_CONTEXT_KDF_HEXED_STRING_FROM_STRING) {
    var value: String? = null
}
