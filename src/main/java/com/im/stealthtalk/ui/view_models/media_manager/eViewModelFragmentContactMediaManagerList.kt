/*
 * Base class for the file, GIF and media lists of one contact session. It holds the shown items, a
 * selection-mode flag, a count of selected items and a preview request, each published through
 * LiveData. Init stores the session id, reads the current stealth flag and calls the subclass's
 * ItemsRefresh, which rebuilds items. Taps go through OnItemClick: in selection mode they toggle
 * an item and change the counter, otherwise they request a preview. CounterUpdate ends selection
 * mode whenever the counter reaches zero, so deselecting the last item, deleting or jumping to an
 * item all leave selection mode.
 */
package com.im.stealthtalk.ui.view_models.media_manager

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerStealthModeUpdate
import com.im.stealthtalk.events.history.eEventHistorySessionUpdateItems
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelFragmentContactMediaManagerList : eViewModel() {
	/**
	 * Count of selected items; changed only by SelectionToggle and set to 0 by SelectionDisable,
	 * DeleteSelectedItems and GoToSelectedItem.
	 */
	private var m_counter = 0
	protected var isSelectionMode = false
		private set
	protected var isStealthModeActivated = false
		private set
	protected var uidTRI = with(eExtensionsInt) { Int.INVALID_ID }
		private set

	/**
	 * The same list object is given to itemsLiveData; subclasses change it in place and then
	 * publish it.
	 */
	protected val items: MutableList<eSessionMediaManagerItem> = mutableListOf()
	protected val itemsLiveData = eMutableLiveData(items)
	fun ObserveItems(
		_owner: LifecycleOwner,
		_observer: Observer<MutableList<eSessionMediaManagerItem>>
	) {
		itemsLiveData.observe(_owner, _observer)
	}

	private val m_counterLiveData = eMutableLiveData<Int>()
	fun ObserveCounter(
		_owner: LifecycleOwner,
		_observer: Observer<Int>
	) {
		m_counterLiveData.observe(_owner, _observer)
	}

	private val m_selectionMode = eMutableLiveData<Boolean>()
	fun ObserveSelectionMode(
		_owner: LifecycleOwner,
		_observer: Observer<Boolean>
	) {
		m_selectionMode.observe(_owner, _observer)
	}
	
	/**
	 * Holds the uid of the item to preview; set only when a tap comes outside selection mode.
	 */
	private val m_openPreview = eMutableLiveData<Int>()
	fun ObserveOpenPreview(_owner: LifecycleOwner, _observer: Observer<Int>) {
		m_openPreview.observe(_owner, _observer)
	}
	
	fun Init(_uidTRI: Int) {
		uidTRI = _uidTRI

		val session = eCore.Get().HistoryControl().SessionFind(uidTRI)
		val mediaManager = session?.MediaManager()
		// A missing session or media manager counts as stealth mode off, which hides secure items.
		isStealthModeActivated = if (session == null || mediaManager == null) {
			false
		} else {
			mediaManager.isStealthModeActivated
		}

		ItemsRefresh()
	}

	/**
	 * For example, a tap on item 5 in selection mode selects or deselects it; outside selection
	 * mode it publishes 5 as a preview request.
	 */
	fun OnItemClick(_itemUid: Int) {
		if (isSelectionMode) {
			ItemSelectionToggle(_itemUid)
		} else {
			m_openPreview.value = _itemUid
		}
	}

	protected abstract fun ItemsRefresh()

	/**
	 * Starting from no selection, this turns selection mode on for every item and then selects the
	 * given one, so the counter becomes 1.
	 */
	fun ItemSelectionToggle(_itemUid: Int) {
		if (!isSelectionMode) {
			eLog.DEBUG(this::class.java.simpleName, "[ItemSelectionToggle] enable selection mode")

			isSelectionMode = true
			m_selectionMode.value = true

			for (item: eSessionMediaManagerItem in items) {
				item.isSelectionMode = isSelectionMode
			}
		}
		SelectionToggle(_itemUid)
	}

	/**
	 * Clears every item's selection and sends a zero count to observers.
	 */
	fun SelectionDisable() {
		isSelectionMode = false
		m_selectionMode.value = false

		for (item: eSessionMediaManagerItem in items) {
			item.isSelectionMode = isSelectionMode
			item.isSelected = false
		}

		m_counter = 0
		CounterUpdate()
	}

	/**
	 * 8000 (session items changed) and 8008 (stealth change) are handled here; other IDs go to
	 * eViewModel.
	 */
	override fun OnEvent(_event: eEvent) {
		when (_event.ID()) {
			8000 -> {
				val event = _event.Cast<eEventHistorySessionUpdateItems>()
				OnEventHistorySessionItemsUpdate(event)
			}
			8008 -> {
				val event = _event.Cast<eEventHistoryMediaManagerStealthModeUpdate>()
				OnEventStealthModeUpdate(event)
			}
			else -> super.OnEvent(_event)
		}
	}

	private fun OnEventHistorySessionItemsUpdate(_event: eEventHistorySessionUpdateItems) {
		ItemsRefresh()
	}
	
	private fun OnEventStealthModeUpdate(_event: eEventHistoryMediaManagerStealthModeUpdate) {
		// Set before the refresh because the filter reads it; events for other sessions are
		// ignored.
		if (_event.uidTRI != uidTRI) {
			return
		}
		isStealthModeActivated = _event.isOn
		ItemsRefresh()
	}

	/**
	 * An unknown uid changes nothing and publishes no count; for example, with two selected items,
	 * two deselects give 1 and then 0, and the 0 ends selection mode.
	 */
	private fun SelectionToggle(_itemUid: Int) {
		eLog.DEBUG(this::class.java.simpleName, "[SelectionToggle] _itemUid/${_itemUid}")
		items.firstOrNull {
			it.itemUid == _itemUid
		}?.let {
			if (it.isSelected) {
				it.isSelected = false
				m_counter--
			} else {
				it.isSelected = true
				m_counter++
			}

			CounterUpdate()
		}
	}

	/**
	 * Selected items are collected first so the list is not changed while it is being walked.
	 */
	fun DeleteSelectedItems() {
		val itemsForDelete = mutableListOf<eSessionMediaManagerItem>()
		for (item in items) {
			if (item.isSelected) {
				itemsForDelete.add(item)
			}
		}

		// Each removal is sent to the session's media manager; the lookup is repeated for each
		// item.
		for (item in itemsForDelete) {
			eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()
				?.RemoveItem(
					item.itemUid,
					item.sdsId,
					item.isOutgoing
				)
		}

		// The local list is trimmed right away instead of waiting for a rebuild.
		items.removeAll(itemsForDelete)
		
		itemsLiveData.value = items

		// A zero count makes CounterUpdate clear m_selectionMode and each item's flag.
		m_counter = 0
		CounterUpdate()

		isSelectionMode = false
	}

	/**
	 * Returns the uid of the first selected item after asking the session to LoadItems for it,
	 * then clears all selections; returns -1 and changes nothing if no item is selected.
	 */
	fun GoToSelectedItem(): Int {
		val item = items.firstOrNull {
			it.isSelected
		}

		if (item != null) {
			eCore.Get().HistoryControl().SessionFind(uidTRI)?.LoadItems(item.itemUid)

			// disable selection mode
			for (selected in items) {
				selected.isSelected = false
			}
			m_counter = 0
			CounterUpdate()

			isSelectionMode = false

			return item.itemUid
		}

		return -1
	}

	/**
	 * Any count of zero also ends selection mode; for example, deselecting the only selected item
	 * sends 0 and false to observers.
	 */
	private fun CounterUpdate() {
		eLog.DEBUG(this::class.java.simpleName, "[CounterUpdate] counter/${m_counter}")
		m_counterLiveData.value = m_counter
		if (m_counter == 0) {
			isSelectionMode = false
			m_selectionMode.value = false
			for (item in items) {
				item.isSelectionMode = false
			}
		}
	}
}
