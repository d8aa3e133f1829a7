/*
 * Event carrying a single isOnline flag, built on eEvent with code 507.
 */
package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

class eEventCallActionConnectionStateUpdate(val isOnline: Boolean): eEvent(507) {

}
