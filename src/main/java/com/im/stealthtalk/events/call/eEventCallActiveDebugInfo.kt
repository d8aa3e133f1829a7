/*
 * Event holding call statistics as read-only fields, built on eEvent with code 504.
 */
package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

/**
 * Every parameter has a default, uidTRI -1 and the rest zero, so callers can pass only the values
 * they have, by name.
 */
class eEventCallActiveDebugInfo(val uidTRI: Int = -1,
                                val percLost: Float = 0f,
                                val percSkipped: Float = 0f,
                                val percDropped: Float = 0f,
                                val lockCount: Int = 0,
                                val offset: Int = 0,
                                val filled: Int = 0,
                                val mode: Int = 0): eEvent(504) {

}
