/*
 * Binds an outgoing message that carries a generic file, with no image preview. The init block
 * points the view fields inherited from eChatMsgHolderFileOutgoing at this layout's ids, and it
 * adds views that only this layout has. Bind lets the base class bind first, then overrides some
 * of its visibility choices: the progress control stays visible and the image parts are hidden.
 * After that it fills in the name, the size and state line, and the caption row. The order matters
 * because a call to super.Bind made later would undo those overrides.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.chat_time_block.eChatTimeBlock
import com.im.stealthtalk.ui.custom_elements.eChatItemFileProgress
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderFileOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eUtilsFile

class eChatMsgHolderOutgoingFile(_itemView: View, _actionListener: eChatHolderActionListener) :
    eChatMsgHolderFileOutgoing(_itemView, _actionListener) {
    /**
     * These views exist only in this layout. They stay null if the ids are missing, and every use
     * in Bind goes through ?.let, so a missing view is simply skipped.
     */
    private var fileNameView: TextView? = null
    private var statusView: TextView? = null
    private var errorView: TextView? = null
    private var captionLayout: LinearLayout? = null

    init {
        // The inherited fields are assigned here so that code working through them, including
        // super.Bind, acts on this layout's views.
        secureIcon = itemView.findViewById<TextView>(R.id.list_chat_item_file_outgoing_secure_icon)
        shapeableImageView = itemView.findViewById<ShapeableImageView>(R.id.list_chat_item_file_outgoing_shapeable_image_view)
        menuButton = itemView.findViewById<ImageView>(R.id.list_chat_item_file_outgoing_file_menu)
        timeBlock = itemView.findViewById<eChatTimeBlock>(R.id.list_chat_item_file_outgoing_time_block)
        progressView = itemView.findViewById<eChatItemFileProgress>(R.id.list_chat_item_file_outgoing_progress)
        commentView = itemView.findViewById<TextView>(R.id.list_chat_item_file_outgoing_comment)
        imagePrepareProgress = itemView.findViewById<ProgressBar>(R.id.list_chat_item_file_outgoing_image_file_decrypting)
        fileNameView = itemView.findViewById(R.id.list_chat_item_file_outgoing_file_name)
        statusView = itemView.findViewById(R.id.list_chat_item_file_outgoing_status)
        errorView = itemView.findViewById(R.id.list_chat_item_file_outgoing_error)
        captionLayout = itemView.findViewById(R.id.list_chat_item_file_outgoing_caption_layout)
    }

    override fun Bind(_item: eChatItemFile) {
        eLog.DEBUG(LOG_TAG,
            "[Bind] uidTRI/${_item.uidTRI} itemUid/${_item.itemUid}, fileName/${_item.fileName}"
        )
        // super.Bind runs first so that the visibility settings below win over whatever the base
        // class chose for the same views.
        super.Bind(_item)
        // In this layout the transfer progress control is always shown, while the decrypting
        // spinner and the image preview are always hidden.
        progressView?.let { holder -> holder.visibility = View.VISIBLE }
        imagePrepareProgress?.let { holder -> holder.visibility = View.GONE }
        shapeableImageView?.let { holder -> holder.visibility = View.GONE }
        fileNameView?.let { holder -> holder.text = _item.fileName }
        // The text is the size string from eUtilsFile.FormatSize(fileSize), then one space, then
        // the Lcz() text of fileTransferState.
        statusView?.let { holder ->
            holder.text = String.format(
                "%s %s",
                eUtilsFile.FormatSize(_item.fileSize),
                _item.fileTransferState.Lcz(),
            )
        }
        // The error view is hidden on every bind, and nothing in this holder shows it again.
        errorView?.let { holder -> holder.visibility = View.GONE }
        // The caption row appears only when text has at least one non-whitespace character. A
        // null, "" or "   " value hides it.
        captionLayout?.let { holder ->
            holder.visibility = if (!_item.text.isNullOrBlank()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Tag used for this holder's eLog output.
         */
        private const val LOG_TAG = "eChatMsgHolderOutgoingFile"
    }
}
