/*
 * Keeps the recent chat sessions for a screen as a full list and a search-filtered list, and tells
 * observers which positions in the filtered list changed. Init loads the sessions and the offline
 * flag from the core, and OnEvent ignores every event until Init has run. After that, session
 * events keep items and itemsFiltered in step. Single adds, moves, updates and deletes each
 * publish one filtered index through their own live data, while history clears and filter changes
 * publish a whole-list refresh. Whether an item is filtered in is decided by looking up its
 * address-book record by uid and asking that record to check the current filter.
 */
package com.im.stealthtalk.ui.view_models.recent

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.events.eEventChatHistoryCleared
import com.im.stealthtalk.events.eEventOfflineUpdate
import com.im.stealthtalk.events.recent.eEventSessionRecentDelete
import com.im.stealthtalk.events.recent.eEventSessionRecentMoveToTop
import com.im.stealthtalk.events.recent.eEventSessionRecentUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_INDEX
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelRecent : eViewModel() {

	companion object
	{
		private const val TAG = "eViewModelRecent"
	}

	/**
	 * Null means no filter. OnFilterChange is the only place that sets it, and it stores the
	 * search text with whitespace collapsed and trimmed.
	 */
	private var filter : String? = null
	/**
	 * Set by Init. Until then OnEvent returns early, so neither list can be changed by events
	 * before both are loaded.
	 */
	private var isInitialized : Boolean = false
	private val isOfflineLiveData = eMutableLiveData<Boolean>(false)
	private val indexToAddLiveData = eMutableLiveData<Int>()
	private val indexToDeleteLiveData = eMutableLiveData<Int>()
	private val indexToMoveTopLiveData = eMutableLiveData<Int>()
	private val indexToUpdateLiveData = eMutableLiveData<Int>()
	private val indexesUpdateLiveData = eMutableLiveData<Int>()
	/**
	 * Mirrors the history control's recent sessions in the same order. The indexes carried by the
	 * move, update and delete events are positions in this list, not in itemsFiltered.
	 */
	private var items = mutableListOf<eRecentItem>()
	/**
	 * A subset of items in the same relative order. Every index published to observers is a
	 * position in this list.
	 */
	private val itemsFiltered = mutableListOf<eRecentItem>()

	fun ObserveOfflineWork
	(
		_owner : LifecycleOwner,
		_observer : Observer<Boolean>
	) {
		isOfflineLiveData.observe(_owner, _observer)
	}

	/**
	 * Copies every session into both lists without applying the filter, then enables event
	 * handling.
	 */
	fun Init()
	{
		eLog.DEBUG(TAG, "[Init]")

		// Offline
		isOfflineLiveData.setValue(eCore.Get().OfflineWorkControl().IsOffline())

		// Items
		items.clear()
		items.addAll(eCore.Get().HistoryControl().RecentSessions().Items())

		itemsFiltered.clear()
		itemsFiltered.addAll(items)

		eLog.DEBUG(TAG, "[Init] recentSessionsFiltered size/${itemsFiltered.size}")
		eLog.DEBUG(TAG, "[Init]         items/${items.joinToString { it.abRecordUid.toString() }}")
		eLog.DEBUG(TAG, "[Init] itemsFiltered/${itemsFiltered.joinToString { it.abRecordUid.toString() }}")

		isInitialized = true
	}

	override fun OnEvent(_event: eEvent)
	{
		if( false == isInitialized )
		{
			return
		}

		when( _event.ID() )
		{
			50 -> { OnHistoryCleared(_event.Cast() as eEventChatHistoryCleared) }
			401 -> { OnABRecordUpdate(_event.Cast() as eEventABRecordUpdate) }
			11000 -> { OnEventOfflineWorkUpdate(_event.Cast() as eEventOfflineUpdate) }

			601 -> { OnAddToTop() }
			602 -> { OnAddToBottom() }
			603 -> { OnMoveToTop(_event.Cast() as eEventSessionRecentMoveToTop) }
			604 -> { OnUpdate(_event.Cast() as eEventSessionRecentUpdate) }
			605 -> { OnDelete(_event.Cast() as eEventSessionRecentDelete) }

			else -> super.OnEvent(_event)
		}
	}

	/**
	 * Only the first filtered entry of the changed record is refreshed. A record with no entry in
	 * the filtered list is ignored.
	 */
	private fun OnABRecordUpdate(update: eEventABRecordUpdate)
	{
		itemsFiltered
			.firstOrNull { it.abRecordUid == update.record.Uid() }
			?.let {
				SessionUpdate(it)
			}
	}

	private fun OnAddToTop()
	{
		eLog.DEBUG(TAG, "[OnAddToTop] items size/${items.size}")
		// Relies on the history control having already put the new session at the front of its
		// list. first() throws if that list is empty.
		items.add(0, eCore.Get().HistoryControl().RecentSessions().Items().first())

		// The filtered list grows, and observers hear index 0, only when the record exists and
		// passes the filter. Otherwise only items changes.
		eCore.Get().AddressBookControl().Records().FindByUid(items.first().abRecordUid)?.let {
			if(it.CheckForSearchFilter(filter))
			{
				itemsFiltered.add(0, items.first())
				indexToAddLiveData.setValue(0)
				eLog.DEBUG(TAG, "[OnAddToTop] recentSessionsFiltered size/${itemsFiltered.size}")
			}
		}

		eLog.DEBUG(TAG, "[OnAddToTop]         items/${items.joinToString { it.abRecordUid.toString() }}")
		eLog.DEBUG(TAG, "[OnAddToTop] itemsFiltered/${itemsFiltered.joinToString { it.abRecordUid.toString() }}")
	}

	private fun OnAddToBottom()
	{
		eLog.DEBUG(TAG, "[OnAddToBottom]         items/${items.joinToString { it.abRecordUid.toString() }}")
		eLog.DEBUG(TAG, "[OnAddToBottom] itemsFiltered/${itemsFiltered.joinToString { it.abRecordUid.toString() }}")

		items.add(eCore.Get().HistoryControl().RecentSessions().Items().last())

		eCore.Get().AddressBookControl().Records().FindByUid(items.last().abRecordUid)?.let {
			if(it.CheckForSearchFilter(filter))
			{
				eLog.DEBUG(TAG, "[OnAddToBottom] add to filtered list")

				itemsFiltered.add(items.last())
				// The position of the entry just appended: with 3 filtered entries before the add,
				// observers get 3.
				indexToAddLiveData.setValue(itemsFiltered.size - 1)
				eLog.DEBUG(TAG, "[OnAddToBottom] recentSessionsFiltered size/${itemsFiltered.size}")
			}
		}

		eLog.DEBUG(TAG, "[OnAddToBottom]         items/${items.joinToString { it.abRecordUid.toString() }}")
		eLog.DEBUG(TAG, "[OnAddToBottom] itemsFiltered/${itemsFiltered.joinToString { it.abRecordUid.toString() }}")
	}

	private fun OnMoveToTop(top: eEventSessionRecentMoveToTop)
	{
		eLog.DEBUG(TAG, "[OnMoveToTop] index/${top.index}")
		eLog.DEBUG(TAG, "[OnMoveToTop]         items/${items.joinToString { it.abRecordUid.toString() }}")
		eLog.DEBUG(TAG, "[OnMoveToTop] itemsFiltered/${itemsFiltered.joinToString { it.abRecordUid.toString() }}")

		// top.index is a position in items. For example, items A,B,C with index 2 become C,A,B.
		items.add(0, items.removeAt(top.index))
		// Finds the old filtered position, so observers learn where the row came from. For
		// example, filtered A,C with C moved to top gives index 1 and then C,A.
		val index = itemsFiltered.indexOfFirst { items[0].abRecordUid == it.abRecordUid }
		if( index != Int.INVALID_INDEX )
		{
			itemsFiltered.add(0, itemsFiltered.removeAt(index))
			eLog.DEBUG(TAG, "[OnMoveToTop] itemsFiltered size/${itemsFiltered.size}")

			indexToMoveTopLiveData.setValue(index)
		}
		else
		{
			eLog.DEBUG(TAG, "[OnMoveToTop] index not found")
		}

		eLog.DEBUG(TAG, "[OnMoveToTop]         items/${items.joinToString { it.abRecordUid.toString() }}")
		eLog.DEBUG(TAG, "[OnMoveToTop] itemsFiltered/${itemsFiltered.joinToString { it.abRecordUid.toString() }}")
	}

	private fun OnDelete(delete: eEventSessionRecentDelete)
	{
		eLog.DEBUG(TAG, "[OnDelete] items size/${items.size}")

		// delete.index is a position in items and must be in range, or this throws.
		val recentToDelete = items[delete.index]
		items.remove(recentToDelete)

		eCore.Get().AddressBookControl().Records().FindByUid(recentToDelete.abRecordUid)?.let {
			if(it.CheckForSearchFilter(filter))
			{
				// The index is taken before removal, so observers receive the position the row
				// had. removeAll then drops every entry with that uid.
				val index = itemsFiltered.indexOfFirst { item -> item.abRecordUid == it.Uid() }
				if(index != Int.INVALID_INDEX)
				{
					eLog.DEBUG(TAG, "[OnDelete] delete")
					itemsFiltered.removeAll { item -> item.abRecordUid == it.Uid() }

					indexToDeleteLiveData.setValue(index)
					eLog.DEBUG(TAG, "[OnDelete] recentSessionsFiltered size/${itemsFiltered.size}")
				}
				else
				{
					eLog.DEBUG(TAG, "[OnDelete] index not found")
				}
			}
		}

		eLog.DEBUG(TAG, "[OnDelete] items size/${items.size} after complete")
	}

	private fun OnUpdate(update: eEventSessionRecentUpdate)
	{
		// Indexes at or beyond the end of items are ignored.
		if( update.index < items.size )
		{
			SessionUpdate(items[update.index])
		}
	}

	private fun OnHistoryCleared(cleared: eEventChatHistoryCleared)
	{
		// A uidTRI of -1 empties both lists. Any other value removes only the entries of the
		// record found for it, and nothing if no record is found.
		if(cleared.uidTRI == -1)
		{
			items.clear()
			itemsFiltered.clear()
		}
		else
		{
			val abRecord = eCore.Get().AddressBookControl().Records().FindByUidTRI(cleared.uidTRI)
			abRecord?.let {
				items.removeAll { item -> item.abRecordUid == it.Uid() }
				itemsFiltered.removeAll { item -> item.abRecordUid == it.Uid() }
			}
		}

		eLog.DEBUG(TAG, "[OnHistoryCleared] recentSessionsFiltered size/${itemsFiltered.size}")
		// Several positions may have changed at once, so observers get a whole-list signal instead
		// of an index.
		indexesUpdateLiveData.Update()
	}

	private fun OnEventOfflineWorkUpdate(update: eEventOfflineUpdate)
	{
		isOfflineLiveData.setValue(update.isOffline())
	}

	private fun SessionUpdate(item: eRecentItem)
	{
		eLog.DEBUG(TAG, "[SessionUpdate]")

		eCore.Get().AddressBookControl().Records().FindByUid(item.abRecordUid)?.let {
			// The typing flag is copied onto the item even when the item is filtered out.
			item.isTyping = it.IsTyping()
			if (it.CheckForSearchFilter(filter)) {
				val index = itemsFiltered.indexOfFirst { recent -> it.Uid() == recent.abRecordUid }
				if(index != Int.INVALID_INDEX)
				{
					eLog.DEBUG(TAG, "[SessionUpdate] update")

					// Stores the passed item at the found position, so the filtered entry becomes
					// the same object as the one in items.
					itemsFiltered[index] = item
					indexToUpdateLiveData.setValue(index)
					eLog.DEBUG(TAG, "[SessionUpdate] recentSessionsFiltered size/${itemsFiltered.size}")
				}
				else
				{
					eLog.DEBUG(TAG, "[SessionUpdate] index not found")
				}
			}
		}
	}

	fun OnFilterChange(search: String?)
	{
		eLog.DEBUG(TAG, "[OnFilterChange]")

		// A null or blank search clears the filter. If no filter was set there is nothing to
		// rebuild.
		if(search.isNullOrBlank())
		{
			if(this.filter == null)
			{
				eLog.DEBUG(TAG, "[OnFilterChange] filters null")
				return	// no need to update
			}

			eLog.DEBUG(TAG, "[OnFilterChange] add all ")
			this.filter = null

			itemsFiltered.clear()
			itemsFiltered.addAll(items)
			eLog.DEBUG(TAG, "[OnFilterChange] recentSessionsFiltered size/${itemsFiltered.size}")

			indexesUpdateLiveData.Update()
		}
		else
		{
            // Turns each whitespace character into a space, collapses runs of spaces and trims.
            // For example, "  Ann\t  Lee " becomes "Ann Lee".
            val newFilter = search.replace("\\s".toRegex(), " ")
                .replace(" +".toRegex(), " ").trim()
			// The comparison ignores case, so changing "Ann Lee" to "ann lee" keeps the current
			// filtered list.
			if( this.filter.equals(newFilter, true) )
			{
				return	// no need to update
			}

			eLog.DEBUG(TAG, "[OnFilterChange] update filter to ($newFilter)")
			this.filter = newFilter

			itemsFiltered.clear()
			// Rebuilds from items in order. Items whose record cannot be found are left out.
			for(item in items)
			{
				eCore.Get().AddressBookControl().Records().FindByUid(item.abRecordUid)?.let {
					if(it.CheckForSearchFilter(filter))
					{
						eLog.DEBUG(TAG, "[OnFilterChange] add record(${it.FullName()}) to filtered list")
						itemsFiltered.add(item)
						eLog.DEBUG(TAG, "[OnFilterChange] recentSessionsFiltered size/${itemsFiltered.size}")
					}
				}
			}

			indexesUpdateLiveData.Update()
		}
	}

	/**
	 * Returns the filtered list object itself, which every published index refers to. It is not a
	 * copy.
	 */
	fun Items() : List<eRecentItem>
	{
		return itemsFiltered
	}

	fun IndexToAdd() : eMutableLiveData<Int>
	{
		return indexToAddLiveData
	}

	fun IndexToDelete() : eMutableLiveData<Int>
	{
		return indexToDeleteLiveData
	}

	fun IndexToMoveTop() : eMutableLiveData<Int>
	{
		return indexToMoveTopLiveData
	}

	fun IndexToUpdate() : eMutableLiveData<Int>
	{
		return indexToUpdateLiveData
	}

	fun IndexesUpdate() : eMutableLiveData<Int>
	{
		return indexesUpdateLiveData
	}
}
