/*
 * Lists the GIF items of one contact session's media manager. Add-GIF (8004) and remove-GIF (8007)
 * events trigger a full rebuild through ItemsRefresh. The rebuild filters secure items by stealth
 * mode, sets each item's selection mode and notifies observers.
 */
package com.im.stealthtalk.ui.view_models.media_manager

import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemAddGif
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemRemoveGif
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eViewModelFragmentContactMediaManagerGif : eViewModelFragmentContactMediaManagerList() {
	companion object {
		private const val m_TAG = "eViewModelFragmentContactMediaManagerGif"
	}

	/**
	 * Unlike the file and media lists, super.OnEvent runs for every event here, including 8004 and
	 * 8007 after they are handled.
	 */
	override fun OnEvent(_event: eEvent) {
		when (_event.ID()) {
			8004 -> {
				val event = _event.Cast<eEventHistoryMediaManagerItemAddGif>()
				OnEventItemAdd(event)
			}
			8007 -> {
				val event = _event.Cast<eEventHistoryMediaManagerItemRemoveGif>()
				OnEventItemRemove(event)
			}
		}
		super.OnEvent(_event)
	}

	private fun OnEventItemRemove(_event: eEventHistoryMediaManagerItemRemoveGif) {
		ItemsRefresh()
	}

	private fun OnEventItemAdd(_event: eEventHistoryMediaManagerItemAddGif) {
		ItemsRefresh()
	}

	override fun ItemsRefresh() {
		eLog.DEBUG(m_TAG, "[ItemsRefresh]")
		
		// The rebuild is posted; items stays as it is until the posted block runs.
		eUtilsUiThread.PostWhenContextCanWork {
			items.clear()
			// With no session or media manager, the cleared list is left empty and no update is
			// published.
			eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.let {
				items.addAll(
					it.ItemsGif().filter { item ->
						(isStealthModeActivated && item.isSecure) || !item.isSecure
					}
				)
				// Rebuilt items take the current selection mode.
				for (item: eSessionMediaManagerItem in items) {
					item.isSelectionMode = isSelectionMode
				}
				itemsLiveData.Update()
			}
		}
	}
}
