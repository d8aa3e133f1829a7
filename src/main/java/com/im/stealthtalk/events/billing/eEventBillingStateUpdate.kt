package com.im.stealthtalk.events.billing

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the billing state changes; listeners read it from the billing control.
 */
class eEventBillingStateUpdate : eEvent(1400) {
}
