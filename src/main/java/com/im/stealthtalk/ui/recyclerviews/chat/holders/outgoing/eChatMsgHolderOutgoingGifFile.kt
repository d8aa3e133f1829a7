/*
 * Shows an outgoing GIF that was sent as a file attachment. The init block points the view fields
 * inherited from eChatMsgHolderFile at this layout's ids. Bind first lets the base class bind. It
 * then registers a preview listener: once a GifDrawable arrives, the listener hides the spinner
 * and progress, shows the menu, sizes the image and sets the drawable. Bind then immediately hides
 * the spinner, shows the menu, and puts the progress control into a completed state that forwards
 * taps to the item.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.ui.custom_elements.chat_time_block.eChatTimeBlock
import com.im.stealthtalk.ui.custom_elements.eChatItemFileProgress
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

import pl.droidsonroids.gif.GifDrawable

class eChatMsgHolderOutgoingGifFile(_itemView: View, _actionListener: eChatHolderActionListener) :
    eChatMsgHolderFile(_itemView, _actionListener) {
    init {
        // The inherited fields are assigned here so that code working through them, including
        // super.Bind and the listener below, acts on this layout's views.
        secureIcon = itemView.findViewById<TextView>(R.id.list_chat_item_file_outgoing_image_secure_icon)
        shapeableImageView = itemView.findViewById<ShapeableImageView>(R.id.list_chat_item_file_outgoing_shapeable_image_view)
        menuButton = itemView.findViewById<ImageView>(R.id.list_chat_item_file_outgoing_image_file_menu)
        timeBlock = itemView.findViewById<eChatTimeBlock>(R.id.list_chat_item_file_outgoing_image_time_block)
        progressView = itemView.findViewById<eChatItemFileProgress>(R.id.list_chat_item_file_outgoing_image_progress)
        commentView = itemView.findViewById<TextView>(R.id.list_chat_item_file_outgoing_image_comment)
        imagePrepareProgress = itemView.findViewById<ProgressBar>(R.id.list_chat_item_file_outgoing_image_file_decrypting)
    }

    override fun Bind(_item: eChatItemFile) {
        super.Bind(_item)
        // Only a non-null GifDrawable is applied; any other value is ignored.
        _item.PreviewListenerAdd { drawable ->
            if (drawable != null && drawable is GifDrawable) {
                imagePrepareProgress?.let { holder -> holder.visibility = View.GONE }
                menuButton?.let { holder -> holder.visibility = View.VISIBLE }
                progressView?.let { holder -> holder.visibility = View.GONE }
                shapeableImageView?.let { holder ->
                    with(_item) {
                        // The size is read from the item when the drawable arrives, not when Bind
                        // runs.
                        holder.layoutParams.height = previewHeight
                        holder.layoutParams.width = previewWidth
                    }
                    holder.setImageDrawable(drawable)
                }
            }
        }
        // These lines run right after the listener is registered, so the spinner is hidden and the
        // menu shown even before any GIF has arrived.
        imagePrepareProgress?.let { holder -> holder.visibility = View.GONE }
        menuButton?.let { holder -> holder.visibility = View.VISIBLE }
        // Tapping the progress control calls the item's OnIconClick; this holder sets no other
        // click handler.
        progressView?.setOnClickListener { _ -> _item.OnIconClick() }
        // The progress control always shows EXTRACTED at 100, whatever the item's
        // fileTransferState is. The preview listener hides the control once the GIF arrives.
        progressView?.StateUpdate(eFileTransferState.EXTRACTED, 100)
    }

    companion object
}
