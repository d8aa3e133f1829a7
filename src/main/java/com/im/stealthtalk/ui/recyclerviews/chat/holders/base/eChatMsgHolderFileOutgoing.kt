package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import android.view.View

import com.google.android.material.shape.CornerFamily
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

/**
 * Base of the outgoing file holders: the bubble's bottom-right corner is squared and the progress
 * view follows the transfer and passes taps to the item.
 */
abstract class eChatMsgHolderFileOutgoing(_itemView: View, _actionListener: eChatHolderActionListener) :
    eChatMsgHolderFile(_itemView, _actionListener)
{
    override fun Bind(_item: eChatItemFile)
    {
        super.Bind(_item)

        shapeableImageView?.let {
            it.shapeAppearanceModel = it.shapeAppearanceModel.toBuilder()
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()
        }

        progressView?.let {
            // Cancels or restarts an upload, or opens the file, depending on the transfer state.
            it.setOnClickListener { _item.OnIconClick() }
            it.StateUpdate(_item.fileTransferState, _item.progress)
        }
    }
}
