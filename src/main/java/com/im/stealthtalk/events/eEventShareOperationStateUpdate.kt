package com.im.stealthtalk.events

import com.im.stealthtalk.api.controls.share.eOperationShare

/**
 * New state of the share operation operationId.
 */
class eEventShareOperationStateUpdate(val operationId: Int, val state: eOperationShare.eState) : eEvent(4000) {
}
