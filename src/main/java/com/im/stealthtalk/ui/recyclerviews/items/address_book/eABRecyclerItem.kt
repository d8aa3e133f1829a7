/*
 * An address-book list entry keyed by uid with a full name. Its view type is worked out on each
 * call by looking the uid up in the core address-book records and checking whether the record is a
 * partner.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

open class eABRecyclerItem(
        private val uid: Int,
        private val fullName: String
        ) : eRecyclerItem
{

    companion object {
        const val VIEW_TYPE_APP_PARTNER = 0
        const val VIEW_TYPE_APP_NOT_PARTNER = 1
        const val VIEW_TYPE_APP_EMPTY = 2
    }

    // The result is not cached, so a change in the record's partner status shows up the next time
    // the adapter asks for the view type.
    override fun GetViewType(): Int
    {
       // Unknown records count as not partners
       return if(eCore.Get().AddressBookControl().Records().FindByUid(uid)?.IsPartner() == true) {
            VIEW_TYPE_APP_PARTNER
        } else {
            VIEW_TYPE_APP_NOT_PARTNER
        }
    }

    fun Uid(): Int {
        return uid
    }

    fun FullName(): String {
        return fullName
    }

}
