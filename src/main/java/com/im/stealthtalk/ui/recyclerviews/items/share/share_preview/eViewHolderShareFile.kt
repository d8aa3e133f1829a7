/*
 * A preview row fills its name and size from fields already on the item. Unlike the sending row,
 * it reads nothing from a uri when bound.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.share_preview

import android.view.View
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.utils.eUtilsFile

/**
 * Row of a file about to be shared: its name and size.
 */
class eViewHolderShareFile(_itemView: View) : eViewHolder<eRecyclerItemShareFile, Any>(_itemView)
{
    /**
     * Found once when the holder is created. A missing id leaves the field null, and its text is
     * skipped.
     */
    private val nameView: TextView? = itemView.findViewById(R.id.list_share_item_file_name)
    private val sizeView: TextView? = itemView.findViewById(R.id.list_share_item_file_size)

    override fun Bind(_item: eRecyclerItemShareFile)
    {
        super.Bind(_item)
        nameView?.text = _item.fileName
        sizeView?.text = eUtilsFile.FormatSize(_item.fileSize)
    }

    companion object
}
