package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the file transfer limits change; listeners read them from the file transfer control.
 */
class eEventFileTransferLimitsUpdate : eEvent(2000) {
}
