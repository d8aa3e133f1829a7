/*
 * Lists every address-book record, narrowed only by the search query, and also publishes whether
 * the contacts permission is granted. The permission LiveData starts from the permission state at
 * construction. Only the grant event changes it afterwards, setting it to true, and nothing here
 * sets it back to false.
 */
package com.im.stealthtalk.ui.view_models.adress_book

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.utils.async_tasks.eFilterTask
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAddressBookAll : eViewModelAddressBook<eABRecyclerItem>(eAllFilter()) {
	companion object {

	}

	private val permissionContactsGrantedLiveData: eMutableLiveData<Boolean> =
		eMutableLiveData<Boolean>(ePermission.CONTACTS.IsGranted())

	fun ObservePermissionContactsGranted(
			_owner: LifecycleOwner,
			_observer: Observer<Boolean>,
	) {
		permissionContactsGrantedLiveData.observe(_owner, _observer)
	}

	override fun OnEvent(_event: eEvent) {
		// 408: contacts permission granted
		if (_event.ID() == 408) OnEventPermissionContactsGranted()
		else super.OnEvent(_event)
	}

	private fun OnEventPermissionContactsGranted() {
		permissionContactsGrantedLiveData.value = true
	}

	/**
	 * With a null query every record is accepted; otherwise the record's own search check decides.
	 * Each item carries the uid and the full name as text.
	 */
	private class eAllFilter : eFilterTask.eFilter<eABRecord, eABRecyclerItem> {
		override fun Acceptable(
				query: String?,
				item: eABRecord,
		): Boolean {
			return (query == null || item.CheckForSearchFilter(query))
		}

		override fun Transform(item: eABRecord): eABRecyclerItem {
			return eABRecyclerItem(
				item.Uid(),
				item.FullName().toString()
			)
		}
	}
}
