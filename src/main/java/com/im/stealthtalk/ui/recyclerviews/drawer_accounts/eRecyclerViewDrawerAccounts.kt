/*
 * A drawer list of accounts that creates row holders by view type and forwards row taps as account
 * selections. Init installs a creator that maps type 0 to the account row and type 1 to the
 * add-account row. Each holder it creates gets a listener that looks up the tapped index through
 * ItemGet and hands the item to the listener set by SetAccountSelectedListener. Taps that happen
 * before that call are dropped.
 */
package com.im.stealthtalk.ui.recyclerviews.drawer_accounts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener

class eRecyclerViewDrawerAccounts @JvmOverloads constructor(
    _context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : eRecyclerView<eDrawerAccountItem>(_context, attrs, defStyleAttr){
    interface eDrawerAccountSelected
    {
        fun OnAccountSelected(account: eDrawerAccountItem)
    }

    private var accountActionListener: eDrawerAccountSelected? = null

    init {
        overScrollMode = OVER_SCROLL_NEVER

        Init( object : eHolderCreator<eDrawerAccountItem> {
            override fun Create(
                parent : ViewGroup,
                viewType : Int
            ) : eViewHolder<out eDrawerAccountItem, *>?
            {
                val actionListener = object : eHolderClickActionListener {
                    override fun OnHolderClick(index: Int) {
                        // The cast requires every stored item to be an eDrawerAccountItem; the
                        // add-account row reaches this same callback, so the receiver has to tell
                        // the two apart by the item.
                        accountActionListener?.OnAccountSelected(ItemGet(index) as eDrawerAccountItem)
                    }
                }

                return when(viewType)
                {
                    0 -> eDrawerAccountItemHolder(
                        LayoutInflater.from(_context).inflate(R.layout.drawer_account_item, parent,false), actionListener)
                    1 -> eDrawerAccountItemHolderAdd(
                        LayoutInflater.from(_context).inflate(R.layout.drawer_account_item_add, parent,false), actionListener)
                    else -> null
                }
            }
        })
        // Lets the list's own size change as the adapter content changes.
        setHasFixedSize(false)
    }

    fun SetAccountSelectedListener(_listener : eDrawerAccountSelected)
    {
        accountActionListener = _listener
    }

    companion object {}
}
