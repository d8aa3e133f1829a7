/*
 * Base for file-transfer operations: it keeps a fixed operation id, a transfer id that starts
 * invalid and is set by subclasses, and a Cancel that does nothing unless overridden.
 */
package com.im.stealthtalk.api.controls.file_transfer

import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

abstract class eOperationFileTransfer(_owner: eOperationOwner, val id: Int): eOperation(_owner) {
    companion object {}

    protected var transferId = Int.INVALID_ID
    fun TransferId(): Int { return transferId }

    // Operation
    open fun Cancel() {}
}
