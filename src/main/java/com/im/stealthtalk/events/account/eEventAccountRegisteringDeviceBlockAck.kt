package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Acknowledges that the device deviceId was blocked.
 */
class eEventAccountRegisteringDeviceBlockAck(val deviceId: String?) : eEvent(1513) {
}
