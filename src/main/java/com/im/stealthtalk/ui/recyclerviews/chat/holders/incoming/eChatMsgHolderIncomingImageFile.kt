/*
 * Binds an incoming file message whose content is an image, reusing the base file-holder logic.
 * The init block fills the base class's view fields from this layout, so the base Bind works on
 * these views. Each bind shows the preparing indicator and hides the menu and transfer progress
 * until the item's preview listener reports a Bitmap. Then those controls are shown again, and the
 * image view takes the preview size and bitmap.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.graphics.Bitmap
import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderFileIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

class eChatMsgHolderIncomingImageFile(
    _itemView: View,
    _actionListener : eChatHolderActionListener
)
    : eChatMsgHolderFileIncoming(_itemView, _actionListener)
{
    init {
        secureIcon = itemView.findViewById(R.id.list_chat_item_file_incoming_image_secure_icon)
        shapeableImageView = itemView.findViewById(R.id.list_chat_item_file_incoming_shapeable_image_view)
        menuButton = itemView.findViewById(R.id.list_chat_item_file_incoming_image_file_menu)
        timeBlock = itemView.findViewById(R.id.list_chat_item_file_incoming_image_time_block)
        commentView = itemView.findViewById(R.id.list_chat_item_file_incoming_image_comment)
        progressView = itemView.findViewById(R.id.list_chat_item_file_incoming_image_file_progress)
        imagePrepareProgress = itemView.findViewById(R.id.list_chat_item_file_incoming_image_file_decrypting)
    }


    override fun Bind(_item: eChatItemFile) {
        super.Bind(_item)

        imagePrepareProgress?.visibility = View.VISIBLE
        menuButton?.visibility = View.GONE
        progressView?.visibility = View.GONE

        // Results that are not a Bitmap are ignored, so the view stays in the preparing state
        // until a Bitmap is delivered.
        _item.PreviewListenerAdd { result ->
            if ( result is Bitmap ) {
                imagePrepareProgress?.visibility = View.GONE
                menuButton?.visibility = View.VISIBLE
                progressView?.visibility = View.VISIBLE

                shapeableImageView?.let {
                    it.layoutParams.height = _item.previewHeight
                    it.layoutParams.width = _item.previewWidth
                    it.setImageBitmap( result )
                }
            }
        }
    }




    companion object{
    }
}
