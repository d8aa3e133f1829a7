/*
 * Lists the file items of one contact session's media manager, building on the shared list view
 * model. Add-file (8003) and remove-file (8006) events both trigger a full rebuild rather than a
 * change to one item. The rebuild is posted through eUtilsUiThread, reads the session's file
 * items, applies the stealth filter and the current selection mode, and then notifies observers.
 */
package com.im.stealthtalk.ui.view_models.media_manager

import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemAddFile
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemRemoveFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eViewModelFragmentContactMediaManagerFile : eViewModelFragmentContactMediaManagerList() {
	companion object {
		private const val m_TAG = "eViewModelFragmentContactMediaManagerFile"
	}

	/**
	 * Any other event ID goes to the base class, which handles session updates and stealth
	 * changes.
	 */
	override fun OnEvent(_event: eEvent) {
		when (_event.ID()) {
			8003 -> {
				val event = _event.Cast<eEventHistoryMediaManagerItemAddFile>()
				OnEventItemAdd(event)
			}
			8006 -> {
				val event = _event.Cast<eEventHistoryMediaManagerItemRemoveFile>()
				OnEventItemRemove(event)
			}
			else -> super.OnEvent(_event)
		}
	}

	private fun OnEventItemRemove(_event: eEventHistoryMediaManagerItemRemoveFile) {
		eLog.DEBUG(m_TAG, "[OnEventItemRemove] ")

		ItemsRefresh()
	}

	private fun OnEventItemAdd(_event: eEventHistoryMediaManagerItemAddFile) {
		eLog.DEBUG(m_TAG, "[OnEventItemAdd]")

		ItemsRefresh()
	}

	/**
	 * The list is cleared before the lookup, so if no session or media manager is found, items
	 * stays empty and observers are not notified.
	 */
	override fun ItemsRefresh() {
		eLog.DEBUG(m_TAG, "[ItemsRefresh]")

		eUtilsUiThread.PostWhenContextCanWork {
			items.clear()
			eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.let {
				// Secure items appear only while stealth mode is on, and other items always
				// appear; with stealth off, a secure item gives (false && true) || false = false
				// and is hidden.
				items.addAll(
					it.ItemsFile().filter { item ->
						(isStealthModeActivated && item.isSecure) || !item.isSecure
					}
				)
				// Rebuilt items take the current selection mode so that the view draws them to
				// match.
				for (item: eSessionMediaManagerItem in items) {
					item.isSelectionMode = isSelectionMode
				}
				itemsLiveData.Update()
			}
		}
	}
}
