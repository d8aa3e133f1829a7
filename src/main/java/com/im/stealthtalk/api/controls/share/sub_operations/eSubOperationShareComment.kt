/*
 * Sends an optional text comment as a message to the recipient, then reports completion. Start
 * schedules Process on the UI thread. Process sends the comment only if it is non-blank, and it
 * always posts OnComplete 50 ms later, so a null or empty comment still completes the operation.
 */
package com.im.stealthtalk.api.controls.share.sub_operations

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eSubOperationShareComment(
    _owner: eOperationOwner,
    _recipientUidTRI: Int,
    _isSecure: Boolean,
    _selfDestructPeriod: eSelfDestructPeriod,
    private val comment: String?

): eSubOperationShare(_owner, _recipientUidTRI, _isSecure, _selfDestructPeriod) {

    // -------------------------------------------------------------------------------------------
    // API
    // -------------------------------------------------------------------------------------------

    override fun Start(): Boolean {
        // Process runs only if the base operation accepted the start; it is posted rather than
        // called, so Start returns before any sending happens.
        if (super.Start()) {
            eUtilsUiThread.Post { Process() }
            return true
        }
        return false
    }

    // -------------------------------------------------------------------------------------------
    // pname - process
    // -------------------------------------------------------------------------------------------

    private fun Process() {
        eLog.DEBUG(TAG, "[Process]")

        // Blank or whitespace-only comments are skipped rather than sent as empty messages.
        comment?.let {
            if (it.isNotBlank()) {
                eCore.Get().SDSControl().SendSDS(recipientUidTRI, isSecure, it, selfDestructPeriod)
            }
        }

        eUtilsUiThread.PostDelayed({
                                       OnComplete()
                                   }, 50L)
    }

    // -------------------------------------------------------------------------------------------
    // PRIVATE - static field
    // -------------------------------------------------------------------------------------------

    companion object {
        private const val TAG = "eSubOperationShareFile"
    }
}
