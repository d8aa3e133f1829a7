/*
 * Event reporting a new transfer status for one file sub-operation.
 */
package com.im.stealthtalk.events

import com.im.stealthtalk.api.controls.share.enums.eShareFileTransferStatus

class eEventShareOperationFileSendingStatusUpdate(val subOperationId: Int, val status: eShareFileTransferStatus) : eEvent(4004) {

}
