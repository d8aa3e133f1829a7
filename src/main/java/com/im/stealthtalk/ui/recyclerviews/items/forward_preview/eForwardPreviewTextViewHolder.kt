/*
 * Shows a forwarded message's text in one TextView. The width cap from eConfig.maxWidth is applied
 * once at creation, and Bind only replaces the text, so a reused holder keeps the same limit.
 */
package com.im.stealthtalk.ui.recyclerviews.items.forward_preview

import android.view.View
import android.widget.TextView
import com.im.stealthtalk.R
import com.im.stealthtalk.eConfig
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.types.eForwardItem

class eForwardPreviewTextViewHolder(_itemView: View) :
    eViewHolder<eForwardItem, Any>(_itemView) {

    private val nameView: TextView

    init {
        nameView = _itemView.findViewById(R.id.list_forward_preview_text)
        nameView.maxWidth = eConfig.maxWidth
    }

    override fun Bind(_item: eForwardItem) {
        super.Bind(_item)

        nameView.text =  _item.historyItem.text
    }
}
