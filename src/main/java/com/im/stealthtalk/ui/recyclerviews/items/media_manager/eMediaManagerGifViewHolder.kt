/*
 * Binds a media-manager item to a GIF row: it shows an animated preview, an optional name, a
 * size/time line, a secure badge and the selection state. Click and long-click handling, selection
 * painting and the selector slide animations work the same way as in the file row holder. Each
 * Bind records the item's ids and then draws the GIF before filling in the text views. GifDraw
 * picks the file to decode, and any failure is only logged, so the row still binds.
 */
package com.im.stealthtalk.ui.recyclerviews.items.media_manager

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.eFileTransferControl
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItemFile
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

import java.io.File

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class eMediaManagerGifViewHolder : eViewHolder<eSessionMediaManagerItem, eHolderActionListener>
{
    companion object
    {
        private val slideInAnimation : Animation
        private val slideOutAnimation : Animation

        init {
            val context = eApplication.Instance()

            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in)
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out)
        }
    }

    /**
     * These hold the ids of the most recently bound item and stay INVALID_ID until the first Bind.
     */
    private var uidTRI : Int = Int.INVALID_ID
    private var itemUid : Int = Int.INVALID_ID
    private var iconView : GifImageView? = null
    private var secureView : ImageView? = null
    private var nameView : TextView? = null
    private var infoView : TextView? = null
    private var selectorView : ImageView? = null

    constructor(_itemView : View, _actionListener : eHolderActionListener) : super(_itemView, _actionListener)
    {
        _itemView.setOnClickListener(View.OnClickListener {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
            {
                GetActionListener().OnHolderClick(bindingAdapterPosition)
            }
        })

        _itemView.setOnLongClickListener(View.OnLongClickListener {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION)
            {
                return@OnLongClickListener GetActionListener().OnHolderLongClick(bindingAdapterPosition)
            }

            return@OnLongClickListener false
        })

        iconView = itemView.findViewById(R.id.list_media_manager_item_gif_icon) as GifImageView
        secureView = itemView.findViewById(R.id.list_media_manager_item_gif_secure) as ImageView
        nameView = itemView.findViewById(R.id.list_media_manager_item_gif_name) as TextView
        infoView = itemView.findViewById(R.id.list_media_manager_item_gif_info) as TextView
        selectorView = itemView.findViewById(R.id.list_media_manager_item_gif_selector) as ImageView
    }

    override fun Bind(_item : eSessionMediaManagerItem)
    {
        super.Bind(_item)

        uidTRI = _item.uidTRI
        itemUid = _item.itemUid

        GifDraw(_item)

        // The name is hidden first, so a non-file item bound into a holder that last showed a file
        // does not keep the old name visible.
        nameView?.visibility = View.GONE

        if (_item is eSessionMediaManagerItemFile)
        {
            nameView?.visibility = View.VISIBLE

            // When a file item has a null name, the fallback label is "GIF".
            nameView?.text = (_item.fileName ?: "gif".uppercase())
        }

        // Unlike the name, the size/time line is written for every item kind.
        infoView?.text = String.format("%s * %s",
                                       eUtilsFile.FormatSize(_item.fileSize),
                                       eTimestamp.TimestampFormattedFull(_item.dtSent))

        // Secure status is a separate badge over the GIF, not a different icon.
        secureView?.visibility = if (_item.isSecure) View.VISIBLE else View.GONE

        if (_item.isSelected)
        {
            itemView.setBackgroundResource(R.color.background_overlay)

            selectorView?.setImageResource(R.drawable.ic_media_manager_selector_selected)
        }
        else {
            itemView.setBackgroundResource(R.drawable.ripple_background)

            selectorView?.setImageResource(R.drawable.ic_media_manager_selector_unselected)
        }

        if (itemView is ViewGroup)
        {
            if (_item.isSelectionMode && (selectorView?.visibility != View.VISIBLE))
            {
                selectorView?.apply {
                    visibility = View.VISIBLE

                    startAnimation(slideInAnimation)
                }
            }

            if ((_item.isSelectionMode == false) && (selectorView?.visibility == View.VISIBLE))
            {
                selectorView?.apply {
                    visibility = View.GONE

                    startAnimation(slideOutAnimation)
                }
            }

        }

    }

    private fun GifDraw(_item : eSessionMediaManagerItem)
    {
        try {
            // The extracted preview is the default source. For example, if the preview exists and
            // the transfer lookup below returns null, the preview is the file that gets decoded.
            var file: File? = eSessionMediaManager.FileForExtractedPreview(_item.uidTRI, _item.itemUid)

            // The extracted transfer file replaces the preview only for file items that have a
            // name, and only when the lookup finds one.
            if (_item is eSessionMediaManagerItemFile && _item.fileName != null)
            {
                val file2 = eFileTransferControl.FileForExtractedFileTransfer(_item.fileTransferId, _item.fileName!!)

                if (file2 != null) file = file2
            }

            // If neither file is found, iconView keeps whatever drawable it already had.
            if (file != null)
            {
                // A new GifDrawable is decoded from the file on every bind. An unreadable or
                // non-GIF file throws here, and the catch below then only logs the error.
                val drawable = GifDrawable(file)

                iconView?.setImageDrawable(drawable)
            }

        } catch (_e : Exception) {
            eLog.ERROR("eMediaManagerGifViewHolder", "[GifDraw] " + _e.localizedMessage)
        }
    }

}
