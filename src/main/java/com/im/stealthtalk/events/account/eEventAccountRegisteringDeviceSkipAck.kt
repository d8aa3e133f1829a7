package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Acknowledges that the alert for the device deviceId was skipped.
 */
class eEventAccountRegisteringDeviceSkipAck(val deviceId: String?) : eEvent(1515) {
}
