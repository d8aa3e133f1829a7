package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Asks the UI to show that access to the virtual phone number was denied.
 */
class eEventAccountVPNAccessDenied : eEvent(1521) {
}
