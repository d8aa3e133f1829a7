/*
 * Holds a secure flag, typed text and self-destruct timeout; Update overwrites all three together
 * and logs the new values, including the typed text.
 */
package com.im.stealthtalk.api.controls.history_control.types

import com.im.stealthtalk.api.types.eLog

class eUIData(var isSecure: Boolean,
              var typedText: String?,
              var selfDestructTimeout: Int)
{
    fun Update(_isSecure: Boolean, _typedText: String?, _selfDestructTimeout: Int)
    {
        eLog.DEBUG("eUIData", "[Update] isSecure/$_isSecure, typedText/$_typedText, selfDestructTimeout/$_selfDestructTimeout")
        isSecure = _isSecure
        typedText = _typedText
        selfDestructTimeout = _selfDestructTimeout
    }

    companion object
}
