/*
 * Enumerates call lifecycle states, from IDLE through starting, waiting and active phases to
 * stopped or failed.
 */
package com.im.stealthtalk.api.controls.call_control.enums

enum class eCallState {
    IDLE,
    STARTING_OUTGOING,
    STARTING_INCOMING,
    OUTGOING,
    INCOMING,
    ACCEPT_WAIT_CONNECTION,
    ACCEPT_WAIT_AUTH,
    OUTGOING_ACTIVE,
    INCOMING_ACTIVE,
    STOPPED,
    STOPPED_BACKGROUND,
    FAILED_NO_PERMISSION
}
