/*
 * Event carrying one Int state value, built on eEvent with code 1103.
 */
package com.im.stealthtalk.events.call

import com.im.stealthtalk.events.eEvent

class eEventMediaBluetoothStateUpdate(val state: Int): eEvent(1103) {

}
