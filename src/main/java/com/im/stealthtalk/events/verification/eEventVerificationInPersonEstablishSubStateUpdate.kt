package com.im.stealthtalk.events.verification

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationInPersonEstablishedSubState
import com.im.stealthtalk.events.eEvent

/**
 * New establish sub-state of the in-person verification id.
 */
class eEventVerificationInPersonEstablishSubStateUpdate(val id: Int, val state: eVerificationInPersonEstablishedSubState) : eEvent(903) {
}
