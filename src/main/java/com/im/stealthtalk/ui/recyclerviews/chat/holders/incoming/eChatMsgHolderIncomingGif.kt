/*
 * Binds an incoming GIF message. The base Bind handles seen marking and the unread dot, and the
 * caption is filled next. The image is then cleared and sized, either to the known preview size or
 * to a square placeholder. A preview listener swaps in the animation once a GifDrawable arrives.
 * Long presses use the shared itemLongClickListener, and taps go to OnHolderClick.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgGifIncoming
import com.im.stealthtalk.ui.utils.eUtilsEnvironment

import pl.droidsonroids.gif.GifDrawable

/**
 * Incoming GIF message row: a placeholder while loading, then the animated preview and caption.
 */
class eChatMsgHolderIncomingGif(
    _itemView: View,
    _holderActionListener: eChatMsgHolderIncoming.eChatIncomingHolderActionListener
) : eChatMsgHolderIncoming<eChatItemMsgGifIncoming>(_itemView, _holderActionListener)
{
    /**
     * Non-null lookups: a layout without these ids makes construction fail instead of leaving the
     * views blank.
     */
    private val shapeableImageView: ShapeableImageView =
        _itemView.findViewById(R.id.list_chat_item_image_incoming_shapeable_image)
    private val captionView: TextView = _itemView.findViewById(R.id.list_chat_item_image_incoming_image_caption)

    init
    {
        shapeableImageView.setOnLongClickListener(itemLongClickListener)
        shapeableImageView.setOnClickListener {
            // Taps are dropped when the row has no adapter position.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderClick(bindingAdapterPosition)
        }
    }

    override fun Bind(_item: eChatItemMsgGifIncoming)
    {
        super.Bind(_item)
        captionView.visibility = if (!_item.text.isNullOrBlank()) View.VISIBLE else View.GONE
        // The text is set even when the caption is hidden, so a recycled row never keeps an old
        // caption.
        captionView.text = _item.text

        // A recycled row must not show the previous GIF while this one loads.
        SetProgress(true)
        shapeableImageView.setImageBitmap(null)
        shapeableImageView.visibility = View.VISIBLE
        if (_item.isPreviewExtracted)
        {
            shapeableImageView.layoutParams.height = _item.previewHeight
            shapeableImageView.layoutParams.width = _item.previewWidth
        }
        else
        {
            // The placeholder is square and toInt truncates: for example, a width of 240.7f gives
            // a 240 x 240 box.
            shapeableImageView.layoutParams.height = eUtilsEnvironment.placeholderMaxWidth.toInt()
            shapeableImageView.layoutParams.width = eUtilsEnvironment.placeholderMaxWidth.toInt()
        }

        // Only a GifDrawable is used. Any other drawable is ignored, so the progress keeps showing
        // and the image stays empty.
        _item.PreviewListenerAdd { drawable ->
            if (drawable is GifDrawable)
            {
                SetProgress(false)
                shapeableImageView.layoutParams.height = _item.previewHeight
                shapeableImageView.layoutParams.width = _item.previewWidth
                shapeableImageView.setImageDrawable(drawable)
            }
        }
        // The size fields of layoutParams are changed in place, and that alone does not trigger a
        // new layout pass.
        itemView.requestLayout()
    }
}
