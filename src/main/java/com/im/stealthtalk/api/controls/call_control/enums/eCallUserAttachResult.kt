/*
 * Result of attaching a user to a call, success or failure kind.
 */
package com.im.stealthtalk.api.controls.call_control.enums

enum class eCallUserAttachResult {
    SUCCESS,

    FAIL_ACTION_RESTRICTED,

    FAIL_OTHER
}
