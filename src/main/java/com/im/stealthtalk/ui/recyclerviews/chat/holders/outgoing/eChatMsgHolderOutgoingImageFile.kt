/*
 * Binds an outgoing file message whose file is an image. The base file-holder class does the
 * general file binding; this subclass supplies the views from its own layout and adds the image
 * preview flow. Until the item's preview listener delivers a Bitmap, the row shows a preparing
 * indicator and hides the menu and progress views. Once the bitmap arrives, it reverses those
 * states and sizes the image to the preview dimensions.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.graphics.Bitmap
import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderFileOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

class eChatMsgHolderOutgoingImageFile : eChatMsgHolderFileOutgoing {

    /**
     * The inherited view fields are filled here, after the super constructor, and must be set
     * before any Bind because Bind reads them. Each is used through ?. so a missing view is
     * skipped.
     */
    constructor(_itemView: View, _actionListener: eChatHolderActionListener) : super(_itemView, _actionListener) {
        secureIcon = itemView.findViewById(R.id.list_chat_item_file_outgoing_image_secure_icon)
        shapeableImageView = itemView.findViewById(R.id.list_chat_item_file_outgoing_shapeable_image_view)
        menuButton = itemView.findViewById(R.id.list_chat_item_file_outgoing_image_file_menu)
        timeBlock = itemView.findViewById(R.id.list_chat_item_file_outgoing_image_time_block)
        progressView = itemView.findViewById(R.id.list_chat_item_file_outgoing_image_progress)
        commentView = itemView.findViewById(R.id.list_chat_item_file_outgoing_image_comment)
        imagePrepareProgress = itemView.findViewById(R.id.list_chat_item_file_outgoing_image_file_decrypting)
    }

    override fun Bind(_item: eChatItemFile) {
        eLog.DEBUG(LOG_TAG, "[Bind] uidTRI/${_item.uidTRI} itemUid/${_item.itemUid}, fileName/${_item.fileName}")
        // super.Bind runs first, so the visibility changes below override anything the base set
        // for these three views.
        super.Bind(_item)
        imagePrepareProgress?.visibility = View.VISIBLE
        menuButton?.visibility = View.GONE
        progressView?.visibility = View.GONE

        // A non-Bitmap value changes nothing: the preparing indicator stays and the menu and
        // progress stay hidden.
        _item.PreviewListenerAdd {
            if (it is Bitmap) {
                eLog.DEBUG(LOG_TAG, "[Bind] preview available uidTRI/${_item.uidTRI} itemUid/${_item.itemUid}, fileName/${_item.fileName}")
                imagePrepareProgress?.visibility = View.GONE
                menuButton?.visibility = View.VISIBLE
                progressView?.visibility = View.VISIBLE
                // If the image view is null, the visibility switch still happens but no picture is
                // shown.
                shapeableImageView?.let { imageView ->
                    imageView.layoutParams.height = _item.previewHeight
                    imageView.layoutParams.width = _item.previewWidth
                    imageView.setImageBitmap(it)
                }
            }
        }
    }

    companion object {
        const val LOG_TAG = "eChatMsgHolderOutgoingImageFile"
    }
}
