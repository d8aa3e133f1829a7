package com.im.stealthtalk.events.verification

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.events.eEvent

/**
 * New state of the verification id.
 */
class eEventVerificationStateUpdate(val id: Int, val state: eVerificationState) : eEvent(902) {
}
