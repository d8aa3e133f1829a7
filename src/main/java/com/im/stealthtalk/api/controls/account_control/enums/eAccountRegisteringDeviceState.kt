/*
 * Names three states, new, unblocked and blocked, for a device registering an account.
 */
package com.im.stealthtalk.api.controls.account_control.enums

enum class eAccountRegisteringDeviceState
{
    ACCOUNT_REGISTERING_DEVICE_STATE_NEW,
    ACCOUNT_REGISTERING_DEVICE_STATE_UNBLOCKED,
    ACCOUNT_REGISTERING_DEVICE_STATE_BLOCKED
}
