package com.im.stealthtalk.events.chat

import com.im.stealthtalk.api.controls.sds_control.operations.eOperationImageSend
import com.im.stealthtalk.events.eEvent

/**
 * New state of the image send operation operationId.
 */
class eEventOperationImageSendStateUpdate(val operationId: Int, val state: eOperationImageSend.eState) : eEvent(5000) {
}
