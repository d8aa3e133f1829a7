package com.im.stealthtalk.events.lobby

import com.im.stealthtalk.events.eEvent

/**
 * Carries the approve code read from an incoming SMS.
 */
class eEventApproveCodeFromSMS(val approveCode: String) : eEvent(1902) {
}
