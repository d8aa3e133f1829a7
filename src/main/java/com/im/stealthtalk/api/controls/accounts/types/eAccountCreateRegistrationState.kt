/*
 * Holds the registration states used during account creation. S_OPEN is its only constant, and a
 * companion object converts from integers.
 */
package com.im.stealthtalk.api.controls.accounts.types

enum class eAccountCreateRegistrationState {
    S_OPEN;

    companion object {
        @JvmStatic
        fun FromValue(_value: Int): eAccountCreateRegistrationState {
            throw IllegalArgumentException("Can't convert value/" + _value + " to eAccountCreateRegistrationState")
        }
    }
}
