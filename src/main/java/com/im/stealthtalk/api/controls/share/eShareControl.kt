/*
 * Keeps a list of running share operations. Each operation is started with a generated id, and
 * that id is returned so callers can later stop it or look it up. As owner of each operation, this
 * class is told when it completes or fails and drops it from the list. Done stops and clears
 * whatever remains.
 */
package com.im.stealthtalk.api.controls.share

import android.net.Uri

import com.im.stealthtalk.api.eIdGenerator
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

// share control
class eShareControl  : eOperationOwner {

    companion object {

        const val SHARED_ITEMS_MAX_COUNT = 10

    }

    // notification about operation complete
    override fun OnOperationComplete(_operation: eOperation) {

        eLog.DEBUG("eShareControl", "[OnOperationComplete]")

        // remove operation
        operations.remove(_operation)

    }

    // notification about operation failure
    override fun OnOperationFail(_operation: eOperation) {

        eLog.DEBUG("eShareControl", "[OnOperationFail]")

        // remove operation
        operations.remove(_operation)

    }

    // operations
    private val operations = mutableListOf<eOperationShare>()

    fun Done() {

        for (operation: eOperationShare in operations) {

            operation.Stop()

        }

        // Clearing after the loop empties the list whether or not each Stop reported back through
        // the callbacks.
        operations.clear()

    }

    fun ShareStart (_comment: String?, _uris: Array<Uri>?, _recipients: java.util.ArrayList<Int>?, _selfDestructSeconds: Int) : Int {

        eLog.DEBUG("eShareControl", "[ShareStart] stop current")

        // TODO: restyle share...

        eLog.DEBUG("eShareControl", "[ShareStart] start new one")

        // create new operation
        val operation = eOperationShare(this, eIdGenerator.Generate(), _comment, _uris, _recipients, _selfDestructSeconds)
        // Only an operation whose Start returns true is kept. Otherwise it is stopped and
        // INVALID_ID is returned, so callers must check the id before using it.
        if (operation.Start()) {

            operations.add(operation)

            return operation.id

        }

        // operation failed to start
        operation.Stop()

        // return 'invalid' id
        return Int.INVALID_ID

    }

    fun ShareStop (_operationId: Int) {

        // find operation by id
        val operation: eOperationShare? = operations.firstOrNull { it.id == _operationId }
        // An unknown id is ignored. A found operation is stopped and removed here, without waiting
        // for a completion callback.
        operation?.let {

            // stop operation
            operation.Stop()

            // remove operation completely
            operations.remove(operation)

        }

    }

    // getters
    fun Operation (_id: Int) : eOperationShare? {

        // find operation by id
        return operations.firstOrNull { it.id == _id }

    }

}
