/*
 * Binds a media-manager item to a file row in a RecyclerView. The constructor routes clicks and
 * long clicks to the action listener by adapter position, and caches the row's child views. Bind
 * fills in the name and the size/time line only for file items, and picks a secure or plain icon.
 * It then paints the selection state. The selector slides in or out only when selection mode
 * changes its visibility. Both slide animations are shared by every holder of this class.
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
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItemFile
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsFile

class eMediaManagerFileViewHolder : eViewHolder<eSessionMediaManagerItem, eHolderActionListener>
{
    companion object
    {
        // Loaded once, when the companion object is first initialised, from the application
        // instance, so eApplication.Instance() must be ready before the first holder is created.
        private val slideInAnimation : Animation
        private val slideOutAnimation : Animation

        init {
            val context = eApplication.Instance()

            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in)
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out)
        }
    }

    private var iconView : ImageView? = null
    private var nameView : TextView? = null
    private var infoView : TextView? = null
    private var selectorView : ImageView? = null

    constructor(_itemView : View, _actionListener : eHolderActionListener) : super(_itemView, _actionListener)
    {
        _itemView.setOnClickListener(View.OnClickListener {
            // bindingAdapterPosition is NO_POSITION while an item is being removed or before
            // layout, so a tap at that moment is ignored rather than sent with an invalid index.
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

            // Returning false leaves the long press unconsumed when there is no valid position.
            return@OnLongClickListener false
        })

        // The non-null casts throw if the inflated layout lacks one of these ids.
        iconView = itemView.findViewById(R.id.list_media_manager_item_file_icon) as ImageView
        nameView = itemView.findViewById(R.id.list_media_manager_item_file_name) as TextView
        infoView = itemView.findViewById(R.id.list_media_manager_item_file_info) as TextView
        selectorView = itemView.findViewById(R.id.list_media_manager_item_file_selector) as ImageView
    }

    override fun Bind(_item : eSessionMediaManagerItem)
    {
        super.Bind(_item)

        eLog.DEBUG("eMediaManagerFileViewHolder", "[Bind][" + _item.uidTRI + "][" + _item.itemUid + "]")

        // Only file items write name and info, so other item kinds leave these two views untouched
        // by this call.
        if (_item is eSessionMediaManagerItemFile)
        {
            eLog.DEBUG("eMediaManagerFileViewHolder", "[Bind][" + _item.uidTRI + "][" + _item.itemUid + "] " + _item.fileName)

            nameView?.text = _item.fileName

            // The info line is the formatted size and the full send timestamp, joined by " * ".
            infoView?.text = String.format("%s * %s",
                                           eUtilsFile.FormatSize(_item.fileSize),
                                           eTimestamp.TimestampFormattedFull(_item.dtSent))
        }

        iconView?.setImageResource(
            if (_item.isSecure) R.drawable.ic_media_manager_file_secure
            else R.drawable.ic_media_manager_file)

        // Both branches set the background and the selector image, because a recycled holder may
        // still show the previous item's selection state.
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
            // The selector's current visibility serves as the record of the mode this view was
            // last bound in. The slide-in runs only on the switch into selection mode, and
            // rebinding in the same mode does not replay it.
            if (_item.isSelectionMode && (selectorView?.visibility != View.VISIBLE))
            {
                selectorView?.apply {
                    visibility = View.VISIBLE

                    startAnimation(slideInAnimation)
                }
            }

            // This mirrors the check above: the selector is hidden and slid out only when leaving
            // selection mode while it is still visible.
            if ((_item.isSelectionMode == false) && (selectorView?.visibility == View.VISIBLE))
            {
                selectorView?.apply {
                    visibility = View.GONE

                    startAnimation(slideOutAnimation)
                }
            }

        }

    }
}
