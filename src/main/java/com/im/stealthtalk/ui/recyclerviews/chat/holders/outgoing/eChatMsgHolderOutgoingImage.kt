/*
 * Binds an outgoing image message, an image with an optional caption, into a chat row. Bind clears
 * the previous picture, shows progress and sizes the image from the item's preview dimensions, or
 * from the environment's placeholder maximums if no preview has been extracted yet. It then
 * registers a preview listener on the item that swaps in the bitmap once it arrives. The holder
 * keeps the bound item's uidTRI and itemUid so that on detach the listener for that item can be
 * removed through the history control.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolder
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgImageOutgoing
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

class eChatMsgHolderOutgoingImage(_itemView: View, _holderActionListener: eChatHolderActionListener) :
    eChatMsgHolder<eChatItemMsgImageOutgoing, eChatHolderActionListener>(_itemView, _holderActionListener) {

    private val shapeableImageView: ShapeableImageView = _itemView.findViewById(R.id.list_chat_item_image_outgoing_shapeable_image)
    private val captionView: TextView = _itemView.findViewById(R.id.list_chat_item_image_outgoing_image_caption)
    /**
     * Ids of the currently bound item, used on detach; both stay at INVALID_ID until the first
     * Bind.
     */
    private var uidTRI: Int = with(eExtensionsInt) { Int.INVALID_ID }
    private var itemUid: Int = with(eExtensionsInt) { Int.INVALID_ID }

    init {
        shapeableImageView.setOnLongClickListener(itemLongClickListener)
        // bindingAdapterPosition is NO_POSITION while the row is being removed or the adapter is
        // updating, so clicks in that state are dropped.
        shapeableImageView.setOnClickListener { bindingAdapterPosition.let { pos ->
            if (pos != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(pos)
            }
        }}

    }

    override fun Bind(_item: eChatItemMsgImageOutgoing) {
        super.Bind(_item)
        // Logs the previous item's ids, since they are overwritten just below.
        eLog.DEBUG(LOG_TAG, "[Bind] uidTRI/$uidTRI, itemUid/$itemUid")
        uidTRI = _item.uidTRI
        itemUid = _item.itemUid

        // Clearing the bitmap and showing progress first stops a recycled holder from showing the
        // last message's picture while the new preview loads.
        SetProgress(true)
        shapeableImageView.setImageBitmap(null)
        shapeableImageView.visibility = View.VISIBLE
        // Space is reserved at the final size when it is known, or at the placeholder maximum
        // otherwise.
        if (_item.isPreviewExtracted) {
            shapeableImageView.layoutParams.height = _item.previewHeight
            shapeableImageView.layoutParams.width = _item.previewWidth
        } else {
            shapeableImageView.layoutParams.height = eUtilsEnvironment.placeholderMaxHeight.toInt()
            shapeableImageView.layoutParams.width = eUtilsEnvironment.placeholderMaxWidth.toInt()
        }

        // Only the bottom-right corner is set to radius 0; the other corners keep the current
        // shape model's settings.
        shapeableImageView.shapeAppearanceModel = shapeableImageView.shapeAppearanceModel
                .toBuilder()
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()
        // The check is true only for non-null text with at least one non-whitespace character, so
        // null, "" or "  " hide the caption.
        captionView.visibility = if (_item.text?.isBlank() == false) View.VISIBLE else View.GONE
        captionView.text = _item.text

        // Values that are not a Bitmap are ignored and progress stays visible. The size is applied
        // again because the preview dimensions are known once the bitmap exists.
        _item.PreviewListenerAdd {
            if (it is Bitmap) {
                SetProgress(false)
                shapeableImageView.layoutParams.height = _item.previewHeight
                shapeableImageView.layoutParams.width = _item.previewWidth
                shapeableImageView.setImageBitmap(it)
            }
        }
    }

    override fun OnViewDetachedFromWindow() {
        super.OnViewDetachedFromWindow()
        eLog.DEBUG(LOG_TAG, "[OnViewDetachedFromWindow] uidTRI/$uidTRI, itemUid/$itemUid")
        // Pairs with PreviewListenerAdd in Bind, using the ids saved there.
        eCore.Get().HistoryControl().ItemPreviewListenerRemove(uidTRI, itemUid)
    }

    companion object {
        const val LOG_TAG = "eChatMsgHolderOutgoingImage"
    }
}
