package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

/**
 * Carries the uidTRI of a participant who started talking.
 */
class eEventCallActiveTalkingAdd(val uidTRI: Int) : eEvent(505) {
}
