/*
 * Lists the active participants of a call and reports taps on them. Each row inflates
 * list_call_active_participants_item into an eCallActiveParticipantHolder that shares one holder
 * listener. That listener turns the tapped position back into an item through ItemGet and passes
 * it to whatever eActionListener was last given to ActionListener.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.call.eCallActiveParticipantHolder
import com.im.stealthtalk.ui.recyclerviews.items.call.eCallActiveParticipantItem

class eCallActiveParticipantsRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : eRecyclerView<eCallActiveParticipantItem>(_context, attrs, defStyle) {

    /**
     * Null until ActionListener is called, so taps before then are dropped; a later call replaces
     * the earlier listener.
     */
    private var actionListener: eActionListener? = null

    interface eActionListener {
        fun OnParticipantClick(item: eCallActiveParticipantItem)
    }

    init {
        // Row clicks reach the listener set through ActionListener, if any.
        val holderActionListener = object : eCallActiveParticipantHolder.eActionListener {
            override fun OnItemClick(position: Int) {
                // If the position no longer maps to an item, the null from ItemGet skips the
                // callback instead of throwing.
                ItemGet(position)?.let { actionListener?.OnParticipantClick(it) }
            }
        }
        val inflater = LayoutInflater.from(_context)
        // Turns off the edge glow shown when the list is scrolled past either end.
        overScrollMode = View.OVER_SCROLL_NEVER
        Init(object : eHolderCreator<eCallActiveParticipantItem> {
            override fun Create(
                _parent: ViewGroup,
                viewType: Int
            ): eViewHolder<out eCallActiveParticipantItem, *> {
                return eCallActiveParticipantHolder(
                    inflater.inflate(
                        R.layout.list_call_active_participants_item,
                        _parent,
                        false
                    ), holderActionListener
                )
            }
        })
    }

    fun ActionListener(_actionListener: eActionListener) {
        actionListener = _actionListener
    }
}
