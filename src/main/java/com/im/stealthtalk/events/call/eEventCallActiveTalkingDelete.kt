package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

/**
 * Carries the uidTRI of a participant who stopped talking.
 */
class eEventCallActiveTalkingDelete(val uidTRI: Int) : eEvent(506) {
}
