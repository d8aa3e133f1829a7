/*
 * Shows an incoming image message: each bind resets the view to a loading state with a frame at
 * placeholder size and an optional caption, then registers a preview listener on the item. When
 * that listener delivers a Bitmap, the progress indicator is turned off. The frame is then resized
 * to the item's preview dimensions and the bitmap is drawn. Clicks and long clicks on the image go
 * to the holder's action listener.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgImageIncoming
import com.im.stealthtalk.ui.utils.eUtilsEnvironment

class eChatMsgHolderIncomingImage(
    _itemView : View,
    _holderActionListener : eChatMsgHolderIncoming.eChatIncomingHolderActionListener
)
    : eChatMsgHolderIncoming<eChatItemMsgImageIncoming>(_itemView, _holderActionListener)
{
    private val shapeableImageView = _itemView.findViewById<ShapeableImageView>(R.id.list_chat_item_image_incoming_shapeable_image)
    private val captionView = _itemView.findViewById<TextView>(R.id.list_chat_item_image_incoming_image_caption)

    init{
        shapeableImageView.setOnLongClickListener(itemLongClickListener)
        // A click is forwarded only while the holder is bound to an adapter position. Once
        // bindingAdapterPosition is NO_POSITION, the click is dropped.
        itemView.findViewById<ShapeableImageView>(R.id.list_chat_item_image_incoming_shapeable_image).setOnClickListener(View.OnClickListener { view -> 
            if ( bindingAdapterPosition != RecyclerView.NO_POSITION ) {
                GetActionListener().OnHolderClick(bindingAdapterPosition)
            }
        })
    }


    override fun Bind(_item: eChatItemMsgImageIncoming) {
        super.Bind(_item)

        SetProgress(true)
        // Clearing the bitmap first keeps a recycled holder from showing the previous message's
        // image while the new preview loads.
        shapeableImageView.setImageBitmap(null)
        shapeableImageView.visibility = View.VISIBLE

        captionView.visibility = if ( !_item.text.isNullOrBlank() ) View.VISIBLE else View.GONE
        captionView.text = _item.text

        shapeableImageView.layoutParams.height = eUtilsEnvironment.placeholderMaxHeight.toInt()
        shapeableImageView.layoutParams.width = eUtilsEnvironment.placeholderMaxWidth.toInt()

        _item.PreviewListenerAdd { result ->
            if ( result is Bitmap ) {
                SetProgress(false)
                shapeableImageView.layoutParams.height = _item.previewHeight
                shapeableImageView.layoutParams.width = _item.previewWidth
                shapeableImageView.setImageBitmap( result )
            }
        }
    }
}
