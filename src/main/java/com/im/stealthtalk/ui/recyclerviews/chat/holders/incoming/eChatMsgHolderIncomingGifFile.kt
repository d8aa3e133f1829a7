/*
 * Points the shared file-holder fields, plus imagePrepareProgress, at the ids of the incoming
 * image file layout. Bind lets the base bind first, registers a preview listener, and then forces
 * the extracted look on the row. Once a GifDrawable arrives, the listener hides the progress view
 * and shows the animation at the preview size.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderFileIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

import pl.droidsonroids.gif.GifDrawable

/**
 * Incoming GIF-file row. It is used only once the file is extracted, so the animated preview is
 * shown in the image file layout.
 */
class eChatMsgHolderIncomingGifFile(_itemView: View, _actionListener: eChatHolderActionListener) :
    eChatMsgHolderFileIncoming(_itemView, _actionListener)
{
    init
    {
        // The init block must set these fields before any Bind, because the base Bind reads them.
        secureIcon = itemView.findViewById(R.id.list_chat_item_file_incoming_image_secure_icon)
        shapeableImageView = itemView.findViewById(R.id.list_chat_item_file_incoming_shapeable_image_view)
        menuButton = itemView.findViewById(R.id.list_chat_item_file_incoming_image_file_menu)
        timeBlock = itemView.findViewById(R.id.list_chat_item_file_incoming_image_time_block)
        progressView = itemView.findViewById(R.id.list_chat_item_file_incoming_image_file_progress)
        commentView = itemView.findViewById(R.id.list_chat_item_file_incoming_image_comment)
        imagePrepareProgress = itemView.findViewById(R.id.list_chat_item_file_incoming_image_file_decrypting)
    }

    override fun Bind(_item: eChatItemFile)
    {
        super.Bind(_item)
        // Drawables that are not a GifDrawable are ignored, so the progress view stays on and the
        // image stays empty.
        _item.PreviewListenerAdd { drawable ->
            if (drawable is GifDrawable)
            {
                imagePrepareProgress?.visibility = View.GONE
                menuButton?.visibility = View.VISIBLE
                progressView?.visibility = View.GONE
                shapeableImageView?.let { holder ->
                    holder.layoutParams.height = _item.previewHeight
                    holder.layoutParams.width = _item.previewWidth
                    holder.setImageDrawable(drawable)
                }
            }
        }
        // These are also set outside the listener, so the row looks extracted even before the
        // drawable arrives.
        imagePrepareProgress?.visibility = View.GONE
        menuButton?.visibility = View.VISIBLE
        // The file is extracted already, so a tap opens it.
        progressView?.setOnClickListener { _item.OnIconClick() }
        // The state is fixed at EXTRACTED and 100. The item's own fileTransferState and progress
        // are not used here.
        progressView?.StateUpdate(eFileTransferState.EXTRACTED, 100)
    }

    companion object
}
