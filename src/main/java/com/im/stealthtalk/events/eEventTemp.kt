package com.im.stealthtalk.events

/**
 * Passes on avgCapturePacketPeriod from the native temp event.
 */
class eEventTemp(val avgCapturePacketPeriod: Int) : eEvent(1) {
}
