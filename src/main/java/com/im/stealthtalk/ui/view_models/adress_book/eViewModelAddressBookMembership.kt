/*
 * Lists as recycler items only the address-book records that belong to one group. The base view
 * model hands records to ePartnersFilter: Acceptable tests group membership first and the search
 * text second, and Transform turns each kept record into an item with a uid and full name.
 */
package com.im.stealthtalk.ui.view_models.adress_book

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.utils.async_tasks.eFilterTask

class eViewModelAddressBookMembership
constructor(
    groupId: Long = -1
) : eViewModelAddressBook<eABRecyclerItem>
(
    filter=ePartnersFilter(
        groupId = groupId
    )
)
{
    /** The group whose members are listed; set before Init. */
    fun GroupIdSet(_id: Long) { (filter as ePartnersFilter).groupId = _id }

    private class ePartnersFilter
    constructor(
        var groupId: Long
    ) : eFilterTask.eFilter<eABRecord, eABRecyclerItem>
    {
        override fun Acceptable(_searchText: String?, _item: eABRecord): Boolean
        {
            if(!_item.MembershipExist(id = groupId))
            {
                return false
            }
            // A null search text means no search is active, so every member of the group passes.
            if(_searchText!=null && !_item.CheckForSearchFilter(s = _searchText))
            {
                return false
            }
            return true
        }

        override fun Transform(_item: eABRecord): eABRecyclerItem
        {
            return eABRecyclerItem(
                uid = _item.Uid(),
                fullName = _item.FullName().toString()
            )
        }
    }
}
