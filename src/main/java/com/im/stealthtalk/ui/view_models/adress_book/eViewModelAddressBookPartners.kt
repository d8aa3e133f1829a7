/*
 * Lists partner records from the address book and keeps the list in step with record updates.
 * ePartnersFilter decides which records belong and builds their items. OnABRecordUpdate runs the
 * same filter on each updated record against the current query, so a record enters or leaves the
 * list when its partner, search or blocked status changes. Blocked partners are dropped only when
 * the constructor flag is false.
 */
package com.im.stealthtalk.ui.view_models.adress_book

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem
import com.im.stealthtalk.ui.utils.async_tasks.eFilterTask

open class eViewModelAddressBookPartners
constructor
(
    isBlockedPartnerAcceptable: Boolean = true
) : eViewModelAddressBook<eABPartnerRecyclerItem>
(
    filter=ePartnersFilter(
        isBlockedPartnerAcceptable = isBlockedPartnerAcceptable
    )
)
{
    private class ePartnersFilter
    constructor(
        private val isBlockedPartnerAcceptable: Boolean
    ) : eFilterTask.eFilter<eABRecord, eABPartnerRecyclerItem>
    {
        override fun Acceptable
        (
            _searchText: String?,
            _item: eABRecord
        ): Boolean
        {
            if(!_item.IsPartner())
            {
                return false
            }
            if(_searchText!=null && !_item.CheckForSearchFilter(s = _searchText))
            {
                return false
            }
            if(!isBlockedPartnerAcceptable && _item.UserMode().IsBlocked())
            {
                return false
            }
            return true
        }

        override fun Transform
        (
            _item: eABRecord
        ): eABPartnerRecyclerItem
        {
            return eABPartnerRecyclerItem(
                id = _item.Uid(),
                text = _item.FullName().toString()
            )
        }
    }

    override fun OnABRecordUpdate
    (
        _event: eEventABRecordUpdate
    )
    {
        super.OnABRecordUpdate(_event = _event)

        // Compares whether the record is listed now with whether it should be. For example, a
        // partner that becomes blocked while the flag is false is listed but no longer acceptable,
        // so it is removed. A listed record that stays acceptable is left to the base update.
        val hasItem = this.HasRecordWithUid(uid = _event.record.Uid())
        val itemAcceptable = this.filter.Acceptable(query = this.query, origin = _event.record)

        if(hasItem && !itemAcceptable)
        {
            this.RecordRemove(uid = _event.record.Uid())
        }
        else if(!hasItem && itemAcceptable)
        {
            this.RecordAdd(_record = _event.record)
        }
    }
}
