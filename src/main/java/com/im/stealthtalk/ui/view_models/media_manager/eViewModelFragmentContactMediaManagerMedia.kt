/*
 * Lists the media items of one contact session's media manager. Add-media (8002) and remove-media
 * (8005) events trigger a full rebuild through ItemsRefresh, and all other events go to the base
 * class. The posted rebuild reads the session's media items, keeps secure ones only while stealth
 * mode is on, applies the selection mode and publishes the list by setting itemsLiveData.value.
 */
package com.im.stealthtalk.ui.view_models.media_manager

import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemAddMedia
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemRemoveMedia
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eViewModelFragmentContactMediaManagerMedia :
	eViewModelFragmentContactMediaManagerList() {
	companion object {
		private const val m_TAG = "eViewModelFragmentContactMediaManagerMedia"
	}

	/**
	 * Only 8002 and 8005 stop here; everything else reaches the base handler.
	 */
	override fun OnEvent(_event: eEvent) {
		when (_event.ID()) {
			8002 -> {
				val event = _event.Cast<eEventHistoryMediaManagerItemAddMedia>()
				OnEventItemAdd(event)
			}
			8005 -> {
				val event = _event.Cast<eEventHistoryMediaManagerItemRemoveMedia>()
				OnEventItemRemove(event)
			}
			else -> super.OnEvent(_event)
		}
	}

	private fun OnEventItemAdd(_event: eEventHistoryMediaManagerItemAddMedia) {
		eLog.DEBUG(m_TAG, "[OnEventItemAdd]")
		ItemsRefresh()
	}

	private fun OnEventItemRemove(_event: eEventHistoryMediaManagerItemRemoveMedia) {
		eLog.DEBUG(m_TAG, "[OnEventItemRemove]")
		ItemsRefresh()
	}

	/**
	 * Clearing happens inside the posted block, so the old items stay visible until it runs.
	 */
	override fun ItemsRefresh() {
		eLog.DEBUG(m_TAG, "[ItemsRefresh]")
		
		eUtilsUiThread.PostWhenContextCanWork {
			items.clear()
			eCore.Get().HistoryControl().SessionFind(uidTRI)?.MediaManager()?.let {
				// With stealth on, a secure item passes (true && true); with it off, only
				// non-secure items pass.
				items.addAll(
					it.ItemsMedia().filter { item ->
						(isStealthModeActivated && item.isSecure) || !item.isSecure
					}
				)
				// New item objects take the current selection mode so that selection survives a
				// refresh.
				for (item: eSessionMediaManagerItem in items) {
					item.isSelectionMode = isSelectionMode
				}
				// Sets the same list instance as the value; nothing is published when the session
				// or media manager is missing.
				itemsLiveData.value = items
			}
		}
	}
}
