/*
 * Forwards one existing chat message from the source chat to a target chat. Process resends text
 * as a new message, or asks the SDS control to forward an image or GIF by its item uid. In every
 * case it then posts OnComplete 50 ms later.
 */
package com.im.stealthtalk.api.controls.share.sub_operations

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eSubOperationShareForward(
    _owner: eOperationOwner,
    val srcUidTRI: Int,
    _targetUidTRI: Int,
    isSecure: Boolean,
    _selfDestructPeriod: eSelfDestructPeriod,
    private val historyItem: eChatItemMessage
) : eSubOperationShare(_owner, _targetUidTRI, isSecure, _selfDestructPeriod) {

    // -------------------------------------------------------------------------------------------
    // static - field
    // -------------------------------------------------------------------------------------------

    companion object {
        private const val TAG = "eSubOperationShareForward"
    }

    // -------------------------------------------------------------------------------------------
    // API
    // -------------------------------------------------------------------------------------------

    override fun Start(): Boolean {
        // Process is posted to the UI thread, so Start returns before forwarding begins.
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

        eLog.DEBUG(TAG, "[Process] itemUid/${historyItem.itemUid}")

        // Branches are checked in order; a text message with null text, or any item that is
        // neither text, image nor GIF, sends nothing, but the operation still completes.
        when {
            // if message
            historyItem.IsTextMessage() && historyItem.text != null -> {
                eCore.Get().SDSControl().SendSDS(recipientUidTRI, isSecure, historyItem.text!!, selfDestructPeriod)
            }

            // if image
            historyItem.IsImage() || historyItem.IsGif() -> {
                // Images are forwarded by reference: the source chat and item uid identify the
                // stored image, so no file is read here.
                eCore.Get().SDSControl().ForwardImage(
                    chatId = srcUidTRI,
                    targetChatId = recipientUidTRI,
                    imageId = historyItem.itemUid,
                    isSecure = isSecure,
                    _selfDestructPeriod = selfDestructPeriod
                )
            }
        }

        // complete
        eUtilsUiThread.PostDelayed(
            { OnComplete() }, 50L
        )
    }
}
