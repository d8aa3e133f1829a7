/*
 * A RecyclerView for action menus that builds the holder for each item from its view type. Every
 * holder reports clicks to one internal listener, which forwards them to whatever listener the
 * owner set through SetActionListener. Because of that forwarding, the listener can be set or
 * replaced after the holders exist, and clicks before it is set are dropped.
 */
package com.im.stealthtalk.ui.recyclerviews.items.action_menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.cheackable.eViewHolderActionMenuCheckable

class eRecyclerViewActionMenu @JvmOverloads constructor(
        _context: Context,
        _attrs: AttributeSet? = null,
        _defStyle: Int = 0
) : eRecyclerView<eRecyclerItemActionMenu>(
        _context,
        _attrs,
        _defStyle
)
{

    /**
     * Stays null until SetActionListener is called; clicks that arrive before then are ignored
     * through the safe call.
     */
    private var actionListener: eViewHolderActionMenu.eActionListener? = null

    init
    {
        val inflater = LayoutInflater.from(_context)
        // Holders keep this fixed object, not the outer listener, so later changes to
        // actionListener reach holders that were already built.
        val holderActionListener = object : eViewHolderActionMenu.eActionListener
        {

            override fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu)
            {
                actionListener?.OnItemClick(_position, _item)
            }

        }
        this.Init(
                { _parent: ViewGroup, _viewType: Int ->
                    when (eActionMenuViewType.FromValue(_viewType))
                    {
                        eActionMenuViewType.SIMPLE ->
                        {
                            // Inflated with attachToRoot false because the RecyclerView attaches
                            // the row itself.
                            eViewHolderActionMenu<eRecyclerItemActionMenu>(inflater.inflate(R.layout.item_menu_action, _parent, false), holderActionListener)
                        }
                        eActionMenuViewType.CHECKABLE ->
                        {
                            eViewHolderActionMenuCheckable(inflater.inflate(R.layout.item_menu_action_checkable, _parent, false), holderActionListener)
                        }
                    }
                }
        )
    }

    fun SetActionListener(_actionListener: eViewHolderActionMenu.eActionListener)
    {
        actionListener = _actionListener
    }

}
