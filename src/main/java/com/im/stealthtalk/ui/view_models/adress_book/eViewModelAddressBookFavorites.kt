/*
 * Lists only records that are both partners and favorites and match the search query, turning each
 * into a partner item. An update can move a record into or out of that set. The base handler
 * refreshes only items already listed, so this class adds the missing add and remove cases.
 */
package com.im.stealthtalk.ui.view_models.adress_book

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.utils.async_tasks.eFilterTask

class eViewModelAddressBookFavorites : eViewModelAddressBook<eABRecyclerItem>(eFavoritesFilter()) {
	/**
	 * Example: a listed partner that is no longer a favorite fails Acceptable and is removed,
	 * while an unlisted favorite partner that matches the query is added. The decision uses the
	 * record carried by the event, not a fresh lookup.
	 */
	override fun OnABRecordUpdate(_event: eEventABRecordUpdate) {
		super.OnABRecordUpdate(_event)

		val hasRecord = HasRecordWithUid(_event.record.Uid())
		val record = filter.Acceptable(query, _event.record)
		if (hasRecord && !record) {
			RecordRemove(_event.record.Uid())
		} else if (!hasRecord && record) {
			RecordAdd(_event.record)
		}
		// if has and is not acceptable remove
		// if not has and is acceptable add
		// if has and is acceptable update => it is default rule
	}

	private class eFavoritesFilter : eFilterTask.eFilter<eABRecord, eABRecyclerItem> {
		override fun Acceptable(
				query: String?,
				item: eABRecord,
		): Boolean {
			// With a null query the partner and favorite flags alone decide.
			return (item.IsPartner() && item.IsFavorite()) && (query == null || item.CheckForSearchFilter(
				query
			))
		}

		override fun Transform(item: eABRecord): eABPartnerRecyclerItem {
			return eABPartnerRecyclerItem(
				item.Uid(), item.FullName().toString()
			)
		}
	}
}
