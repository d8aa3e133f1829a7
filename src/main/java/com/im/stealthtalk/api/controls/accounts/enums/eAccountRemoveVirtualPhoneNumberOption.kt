/*
 * Converts the choice to keep or delete a virtual phone number into integer code 0 or 1.
 */
package com.im.stealthtalk.api.controls.accounts.enums

enum class eAccountRemoveVirtualPhoneNumberOption {
    VPN_KEEP,
    VPN_DELETE;

    fun ToValue(): Int {
        return when (this) {
            VPN_KEEP -> 0
            VPN_DELETE -> 1
        }
    }

    companion object {

    }
}
