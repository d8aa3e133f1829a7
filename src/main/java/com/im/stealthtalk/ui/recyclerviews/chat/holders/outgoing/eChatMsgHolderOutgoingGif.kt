/*
 * Shows an outgoing GIF message with an optional caption. On each Bind it clears the image, turns
 * progress on, and sizes the image view either to the item's preview size or to a square
 * placeholder. It then registers a listener with the item that swaps in the GifDrawable once one
 * arrives. Clicks and long clicks go only to the content view: taps reach OnHolderClick and long
 * presses reach the inherited itemLongClickListener.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolder
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgGifOutgoing
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

import pl.droidsonroids.gif.GifDrawable

class eChatMsgHolderOutgoingGif(
    _itemView: View,
    _holderActionListener: eChatHolderActionListener
) : eChatMsgHolder<eChatItemMsgGifOutgoing, eChatHolderActionListener>(_itemView, _holderActionListener) {
    private val captionView: TextView = _itemView.findViewById(
        R.id.list_chat_item_image_outgoing_image_caption)

    private var shapeableImageView: ShapeableImageView = _itemView.findViewById(
        R.id.list_chat_item_image_outgoing_shapeable_image)
    /**
     * These hold the ids of the item bound last. They are INVALID_ID until the first Bind.
     */
    private var itemUid = Int.INVALID_ID
    private var uidTRI = Int.INVALID_ID

    init {
        // The listeners are attached to the content view, not to the whole row, so taps outside
        // the message content do not trigger them.
        val contentView = itemView.findViewById<View>(R.id.list_chat_item_content)
        contentView.setOnLongClickListener(itemLongClickListener)

        contentView.setOnClickListener { _ ->
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(bindingAdapterPosition)
            }
        }
    }

    /**
     * Unit.also runs the block and returns Unit, which keeps this expression-bodied override
     * compatible with a Unit-returning Bind.
     */
    override fun Bind(_item: eChatItemMsgGifOutgoing) = Unit.also {
        super.Bind(_item)
        captionView.visibility = if (!_item.text.isNullOrBlank()) View.VISIBLE else View.GONE
        captionView.text = _item.text
        uidTRI = _item.uidTRI
        itemUid = _item.itemUid
        SetProgress(true)
        // The old image is cleared first so that a recycled holder does not show the previous
        // message's GIF while the new one loads.
        shapeableImageView.setImageBitmap(null)
        shapeableImageView.visibility = View.VISIBLE
        // When the preview size is already known, the view takes that size at once. Otherwise it
        // becomes a square whose side is placeholderMaxWidth, truncated by toInt (for example,
        // 240.7 becomes 240).
        when (_item.isPreviewExtracted) {
            true -> {
                shapeableImageView.layoutParams.height = _item.previewHeight
                shapeableImageView.layoutParams.width = _item.previewWidth
            }
            false -> {
                shapeableImageView.layoutParams.height = eUtilsEnvironment.placeholderMaxWidth.toInt()
                shapeableImageView.layoutParams.width = eUtilsEnvironment.placeholderMaxWidth.toInt()
            }
        }
        // The callback acts only on a non-null GifDrawable. Any other value leaves progress on and
        // the view at the size set above. When a GIF arrives, the view is resized to the preview
        // size read at that moment.
        _item.PreviewListenerAdd { drawable ->
            if (drawable != null && drawable is GifDrawable) {
                SetProgress(false)
                shapeableImageView.layoutParams.height = _item.previewHeight
                shapeableImageView.layoutParams.width = _item.previewWidth
                shapeableImageView.setImageDrawable(drawable)
            }
        }
        // Assigning fields of layoutParams does not start a layout pass by itself, so a layout is
        // requested here for the new sizes to take effect.
        itemView.requestLayout()
    }
}
