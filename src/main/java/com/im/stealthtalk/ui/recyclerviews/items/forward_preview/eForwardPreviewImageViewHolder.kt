/*
 * Shows a forwarded message as an image preview with an optional caption. Only
 * eChatItemMessageWithPreview history items are drawn; other types leave the views as they were.
 * The image is sized to the preview's dimensions if the preview is already extracted, and to a
 * square placeholder if not. A listener is then registered that resizes the view and sets the
 * image when a preview arrives. A weak reference and an identity check on boundItem keep a
 * recycled holder from showing another item's preview.
 */
package com.im.stealthtalk.ui.recyclerviews.items.forward_preview

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessageWithPreview
import com.im.stealthtalk.ui.types.eForwardItem
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import pl.droidsonroids.gif.GifDrawable
import java.lang.ref.WeakReference

class eForwardPreviewImageViewHolder(_itemView: View) :
    eViewHolder<eForwardItem, Any>(_itemView) {

    private val imageView: ShapeableImageView?
    private val captionView: TextView?
    private var boundItem: eForwardItem? = null

    init {
        imageView = _itemView.findViewById(R.id.forward_item_image_shapeable_image)
        captionView = _itemView.findViewById(R.id.forward_item_image_caption)
    }

    override fun Bind(_item: eForwardItem) {
        super.Bind(_item)
        boundItem = _item

        eLog.DEBUG(TAG, "[Bind] isImage/${_item.historyItem.IsImage()}, isgif/${_item.historyItem.IsGif()}")

        if (_item.historyItem is eChatItemMessageWithPreview){
            val historyItem = _item.historyItem as eChatItemMessageWithPreview

            imageView?.let{ imageView ->
                if (historyItem.isPreviewExtracted){
                    _item.historyItem.let{
                        (it as eChatItemMessageWithPreview).let{
                            currentItem ->
                                imageView.layoutParams.height = currentItem.previewHeight
                                imageView.layoutParams.width = currentItem.previewWidth
                        }
                    }
                }else{
                    // Both sides use placeholderMaxWidth, so an unextracted preview takes a square
                    // slot until its real size is known.
                    imageView.layoutParams.height = eUtilsEnvironment.placeholderMaxWidth.toInt()
                    imageView.layoutParams.width = eUtilsEnvironment.placeholderMaxWidth.toInt()
                }

                // The listener is stored on the history item, so it holds the holder only weakly;
                // once the holder is collected, get() returns null and the callback does nothing.
                val holderRef = WeakReference(this)
                historyItem.PreviewListenerAdd{
                    previewSource ->
                        if (previewSource != null && holderRef.get()?.boundItem === _item){
                            holderRef.get()?.imageView?.let{
                                    view ->
                                view?.layoutParams?.let{
                                    it.height = historyItem.previewHeight
                                }
                                view?.layoutParams?.let{
                                    it.width = historyItem.previewWidth
                                }

                                // A GifDrawable is set as a drawable and a Bitmap as a bitmap; for
                                // any other source type only the size changes.
                                if (previewSource is GifDrawable) {
                                    view.setImageDrawable(previewSource)
                                } else if (previewSource is Bitmap) {
                                    view.setImageBitmap(previewSource)
                                }
                            }
                        }
                }
            }

            captionView?.let{
                // The caption is hidden only when the text is null; an empty string still leaves
                // it visible.
                it.visibility = if (_item.historyItem.text != null)
                    View.VISIBLE
                else
                    View.GONE

                it.text = _item.historyItem.text
            }
        }
    }

    companion object {
        private val TAG = "eForwardPreviewImageViewHolder"
    }
}
