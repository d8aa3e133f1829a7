package com.im.stealthtalk.ui.recyclerviews.chat.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem

/**
 * The row the adapter always adds after the last item: an empty gap under the newest message. The
 * adapter never binds it.
 */
class eChatFooterHolder(
    _context: Context,
    _actionListener: eChatHolderActionListener
) : eViewHolder<eChatItem, eChatHolderActionListener>(FooterView(_context), _actionListener)
{
    companion object
    {
        private fun FooterView(_context: Context): View
        {
            return View(_context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    _context.resources.getDimensionPixelSize(R.dimen.margin_default))
            }
        }
    }
}
