/*
 * Enumerates the origins a call can be started from, UNKNOWN included.
 */
package com.im.stealthtalk.api.controls.call_control.enums

enum class eCallSource {
    UNKNOWN,
    CONTACT_LIST,
    CONTACT_LIST_CONTEXT,
    USER_INFO,
    USER_CHAT
}
