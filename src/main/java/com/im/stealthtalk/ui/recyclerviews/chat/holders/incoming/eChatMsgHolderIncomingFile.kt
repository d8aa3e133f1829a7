/*
 * Points the shared file-holder fields at the ids of the generic incoming file layout, so that the
 * base Bind in eChatMsgHolderFileIncoming drives those views. Its own Bind runs the base first,
 * then forces the generic-file look and fills the name, status and caption views. The init block
 * must run before any Bind, since the base reads these fields.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderFileIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eUtilsFile

/**
 * Incoming generic-file row: name, size and transfer state, and an optional caption.
 */
class eChatMsgHolderIncomingFile(_itemView: View, _actionListener: eChatHolderActionListener) :
    eChatMsgHolderFileIncoming(_itemView, _actionListener)
{
    /**
     * These views belong to this layout only. They are nullable, so a missing id just leaves that
     * part unfilled.
     */
    private val fileNameView: TextView? = itemView.findViewById(R.id.list_chat_item_file_incoming_file_name)
    private val statusView: TextView? = itemView.findViewById(R.id.list_chat_item_file_incoming_status)
    private val errorView: TextView? = itemView.findViewById(R.id.list_chat_item_file_incoming_error)
    private val captionLayout: LinearLayout? = itemView.findViewById(R.id.list_chat_item_file_incoming_caption_layout)

    init
    {
        secureIcon = itemView.findViewById(R.id.list_chat_item_file_incoming_secure_icon)
        shapeableImageView = itemView.findViewById(R.id.list_chat_item_file_incoming_shapeable_image_view)
        menuButton = itemView.findViewById(R.id.list_chat_item_file_incoming_file_menu)
        timeBlock = itemView.findViewById(R.id.list_chat_item_file_incoming_time_block)
        progressView = itemView.findViewById(R.id.list_chat_item_file_incoming_file_progress)
        commentView = itemView.findViewById(R.id.list_chat_item_file_incoming_comment)
    }

    override fun Bind(_item: eChatItemFile)
    {
        // The base runs first so that the visibility settings below override whatever it chose for
        // this row.
        super.Bind(_item)
        // Generic files always show the progress view; the image preview stays hidden.
        progressView?.visibility = View.VISIBLE
        shapeableImageView?.visibility = View.GONE
        fileNameView?.text = _item.fileName
        // Status is the formatted size, a space, then the localized transfer state, in that order.
        statusView?.text = String.format("%s %s", eUtilsFile.FormatSize(_item.fileSize), _item.fileTransferState.Lcz())
        // The error line is hidden on every bind, so no error text carries over into a recycled
        // row.
        errorView?.visibility = View.GONE
        // A null, empty or whitespace-only text hides the caption block.
        captionLayout?.visibility = if (!_item.text.isNullOrBlank()) View.VISIBLE else View.GONE
    }
}
