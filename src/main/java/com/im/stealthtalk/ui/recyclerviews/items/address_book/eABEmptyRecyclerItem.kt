package com.im.stealthtalk.ui.recyclerviews.items.address_book

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * Footer row of the partner list that keeps the last partner clear of the floating button. It
 * stands for no record.
 */
class eABEmptyRecyclerItem : eABRecyclerItem(Int.INVALID_ID, "")
{
    override fun GetViewType(): Int
    {
        return VIEW_TYPE_APP_EMPTY
    }
}
