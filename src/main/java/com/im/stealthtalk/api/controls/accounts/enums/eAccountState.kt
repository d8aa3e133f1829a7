/*
 * Three account states, with no conversion to or from integer codes.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountState {
    S_OPEN,
    S_REGISTERING,
    S_ESTABLISHED
}
