/*
 * One property row of an address-book record, holding its group, key, icon, optional value and a
 * subtitle localization token; every instance reports view type 0.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book

import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eABRecordPropertyRecyclerItem(
        val group: eABPropertyGroupType,
        val key: Int,
        val iconRes: Int,
        val value: String?,
        val subtitleLczToken: String) : eRecyclerItem
{
    override fun GetViewType(): Int
    {
        return 0
    }

}
