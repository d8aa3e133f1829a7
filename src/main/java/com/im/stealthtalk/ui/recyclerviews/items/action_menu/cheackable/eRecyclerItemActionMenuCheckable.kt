/*
 * Marks an action-menu entry that can show a check mark, with a mutable selected flag, and reports
 * the CHECKABLE view type so the adapter builds the checkable holder for it.
 */
package com.im.stealthtalk.ui.recyclerviews.items.action_menu.cheackable

import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eActionMenuViewType
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerItemActionMenu

class eRecyclerItemActionMenuCheckable(
    id: Int,
    iconResId: Int,
    tokenName: String?,
    var isSelected: Boolean = false
) : eRecyclerItemActionMenu
(
    id,
    iconResId,
    tokenName
)
{

    // Returns 1, the ordinal of CHECKABLE, which the menu's holder factory maps to the checkable
    // layout.
    override fun GetViewType(): Int {
        return eActionMenuViewType.CHECKABLE.ordinal
    }

}
