/*
 * Shows one media-manager grid item: the preview image, a video badge with the file size, a secure
 * marker and a selection checkbox. Bind registers a preview callback with the session's media
 * manager under the item uid, and the callback puts the delivered bitmap into the image view.
 * Attaching re-adds that registration and detaching removes it, using the uids stored by the last
 * Bind. Selection shrinks the preview to 0.8 scale; the change animates only when the item's
 * isAnimationRequired flag is set, and Bind clears that flag. Clicks and long clicks go to the
 * action listener by adapter position.
 */
package com.im.stealthtalk.ui.recyclerviews.items.media_manager

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId

class eMediaManagerMediaViewHolder(_itemView: View, _actionListener: eHolderActionListener) :
    eViewHolder<eSessionMediaManagerItem, eHolderActionListener>(_itemView, _actionListener) {

    private var mediaView: ImageView? = null
    private var selectorView: ImageView? = null
    private var videoIcon: ImageView? = null
    private var videoSizeView: TextView? = null
    private var secureView: ImageView? = null

    /**
     * Session and item uids from the last Bind. They stay INVALID_ID until the first Bind, and
     * they let the registration be removed or re-added later.
     */
    private var uidTRI: Int = Int.INVALID_ID
    private var itemUid: Int = Int.INVALID_ID

    /**
     * The scale animation in progress. It is kept so that a new animation or a fixed scale can
     * cancel it first.
     */
    private var animationCurrent: ValueAnimator? = null

    /**
     * One lambda held in a field, so the same object is passed on every ListenerAdd for this
     * holder.
     */
    private val previewListener: (bitmap: Bitmap) -> Unit = { OnPreviewAvailable(it) }

    init {
        mediaView = itemView.findViewById(R.id.list_media_manager_item_media_image)
        selectorView = itemView.findViewById(R.id.list_media_manager_item_media_check)
        videoIcon = itemView.findViewById(R.id.list_media_manager_item_media_video_icon)
        videoSizeView = itemView.findViewById(R.id.list_media_manager_item_media_video_size)
        secureView = itemView.findViewById(R.id.list_media_manager_item_media_secure)

        itemView.setOnClickListener {
            // bindingAdapterPosition is NO_POSITION when the holder has no adapter position, and
            // the click is then ignored.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderClick(bindingAdapterPosition)
        }

        itemView.setOnLongClickListener {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                return@setOnLongClickListener GetActionListener().OnHolderLongClick(bindingAdapterPosition)

            // With no valid position the long click is not consumed.
            false
        }
    }

    override fun Bind(_item: eSessionMediaManagerItem) {
        super.Bind(_item)

        videoSizeView?.apply {
            text = eUtilsFile.FormatSize(_item.fileSize)
        }

        secureView?.apply {
            visibility = if(_item.isSecure) { View.VISIBLE } else { View.GONE }
        }

        videoIcon?.apply  {
            visibility = if(_item.isVideo) { View.VISIBLE } else { View.GONE }
        }

        // When a recycled holder gets a different item, the old item's registration is removed
        // first, so its preview callback no longer targets this holder's image.
        if (itemUid.IsValidId() && itemUid != _item.itemUid) {
            // This runs before uidTRI is reassigned, so the removal goes to the old item's
            // session.
            eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.ListenerRemove(itemUid)
        }

        uidTRI = _item.uidTRI
        itemUid = _item.itemUid

        // Registers on every Bind, including a rebind of the same item.
        eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.ListenerAdd(_item.itemUid, previewListener)

        selectorView?.apply {
            eLog.DEBUG("eMediaManagerMediaViewHolder",  "[Bind] itemUid/${_item.itemUid}, isAnimationRequired/${_item.isAnimationRequired}")

            // The checkbox is hidden outside selection mode, but the scaling below runs in both
            // modes.
            visibility = if (_item.isSelectionMode) { View.VISIBLE } else { View.GONE }
            if(_item.isSelected) {
                setImageResource(R.drawable.ic_media_manager_selector_selected)

                // The flag is consumed here. A later rebind of the same item, for example after
                // scrolling, then sets the fixed scale instead of replaying the animation.
                if(_item.isAnimationRequired) {
                    eLog.DEBUG("eMediaManagerMediaViewHolder",  "[Bind] itemUid/${_item.itemUid},  reduce img size")
                    _item.isAnimationRequired = false
                    AnimatePreviewSize(1f, 0.8f)
                } else {
                    // Cancelling first stops a running animation from overwriting the fixed scale
                    // on its next frame.
                    animationCurrent?.cancel()
                    mediaView?.apply {
                        scaleX = 0.8f
                        scaleY = 0.8f
                    }
                }
            } else {
                setImageResource(R.drawable.ic_media_manager_selector_unselected)

                if(_item.isAnimationRequired) {
                    eLog.DEBUG("eMediaManagerMediaViewHolder",  "[Bind] itemUid/${_item.itemUid}, increase img size")
                    _item.isAnimationRequired = false
                    AnimatePreviewSize(0.8f, 1f)
                } else {
                    animationCurrent?.cancel()
                    mediaView?.apply {
                        scaleX = 1f
                        scaleY = 1f
                    }
                }
            }
        }
    }

    /**
     * Cancels any previous animation, then animates both scale axes from `from` to `to` over 350
     * ms with ease-in-out. For example, 1f to 0.8f shrinks the preview of a newly selected item.
     */
    private fun AnimatePreviewSize(from: Float, to: Float) {
        animationCurrent?.cancel()
        animationCurrent = ValueAnimator.ofFloat(from, to).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                mediaView?.apply {
                    scaleX = animator.animatedValue as Float
                    scaleY = animator.animatedValue as Float
                }
            }
            duration = 350
        }
        animationCurrent?.start()
    }

    override fun OnViewAttachedToWindow() {
        super.OnViewAttachedToWindow()
        // Re-registers only if a Bind has already set both uids; attaching an unbound holder does
        // nothing.
        if(uidTRI.IsValidId() && itemUid.IsValidId()) {
            eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.ListenerAdd(itemUid, previewListener)
        }
    }

    override fun OnViewDetachedFromWindow() {
        super.OnViewDetachedFromWindow()
        // Counterpart of the ListenerAdd in OnViewAttachedToWindow and Bind.
        eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.ListenerRemove(itemUid)
    }

    private fun OnPreviewAvailable(bitmap: Bitmap) {
        mediaView?.setImageBitmap(bitmap)
    }
}
