package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Acknowledges that the device deviceId was unblocked.
 */
class eEventAccountRegisteringDeviceUnblockAck(val deviceId: String?) : eEvent(1516) {
}
