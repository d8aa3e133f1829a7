package com.im.stealthtalk.api.controls.verification_control.types.in_person.interfaces

import com.im.stealthtalk.api.controls.verification_control.types.in_person.enum_.eBTLEVerificationState

/**
 * Told the progress of the BLE exchange of an in-person verification.
 */
interface eVerificationInPersonStateListener {
    fun OnVerificationInPersonStateUpdate(_state: eBTLEVerificationState)
}
