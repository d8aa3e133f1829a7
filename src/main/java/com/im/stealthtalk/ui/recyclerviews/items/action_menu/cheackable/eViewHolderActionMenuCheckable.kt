/*
 * Binds a checkable action-menu entry: the base holder fills in the icon, title and click, and
 * then the check icon is shown or hidden from the item's selected flag.
 */
package com.im.stealthtalk.ui.recyclerviews.items.action_menu.cheackable

import android.view.View
import android.widget.ImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eViewHolderActionMenu

class eViewHolderActionMenuCheckable(
        _itemView: View, _actionListener: eViewHolderActionMenu.eActionListener
) : eViewHolderActionMenu<eRecyclerItemActionMenuCheckable>(
        _itemView,
        _actionListener
)
{

    private val iconCheckView: ImageView = itemView.findViewById(R.id.action_check)

    override fun Bind(_item: eRecyclerItemActionMenuCheckable)
    {
        super.Bind(_item)
        // GONE rather than INVISIBLE, so an unselected row keeps no space for the check icon.
        iconCheckView.visibility = if(_item.isSelected) View.VISIBLE else View.GONE
    }

}
