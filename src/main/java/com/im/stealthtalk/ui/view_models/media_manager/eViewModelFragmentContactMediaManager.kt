/*
 * Keeps the stealth-mode flag of one contact session's media manager screen and ties that
 * session's media manager to the life of this view model. Init must run first: it stores the
 * session id, publishes the initial flag and starts the media manager, and onCleared stops it
 * again. StealthModeUpdate only passes the request to the session, and the observed flag changes
 * only when an 8008 event for the same session arrives.
 */
package com.im.stealthtalk.ui.view_models.media_manager

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerStealthModeUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentContactMediaManager : eViewModel() {
	companion object

	/**
	 * Stays invalid until Init runs; every session call below goes through ?., so a failed lookup
	 * skips the call.
	 */
	private var m_uidTRI = with(eExtensionsInt) { Int.INVALID_ID }

	private val m_stealthMode = eMutableLiveData<Boolean>()
	fun ObserveStealthMode(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
		m_stealthMode.observe(_owner, _observer)
	}

	override fun onCleared() {
		eCore.Get().HistoryControl().SessionFind(m_uidTRI)?.MediaManagerStop()

		super.onCleared()
	}

	fun Init(_uidTRI: Int, _stealthMode: Boolean) {
		m_uidTRI = _uidTRI

		m_stealthMode.value = _stealthMode

		eCore.Get().HistoryControl().SessionFind(m_uidTRI)?.MediaManagerStart(_stealthMode)
	}

	/**
	 * Does not set m_stealthMode itself; observers see the new value only through
	 * OnEventStealthModeUpdate.
	 */
	fun StealthModeUpdate(_isOn: Boolean) {
		eCore.Get().HistoryControl().SessionFind(m_uidTRI)?.MediaManager()
			?.StealthModeUpdate(_isOn)
	}

	override fun OnEvent(_event: eEvent) {
		when (_event.ID()) {
			8008 -> {
				val event = _event.Cast<eEventHistoryMediaManagerStealthModeUpdate>()
				OnEventStealthModeUpdate(event)
			}
			else -> super.OnEvent(_event)
		}
	}

	private fun OnEventStealthModeUpdate(_event: eEventHistoryMediaManagerStealthModeUpdate) {
		// Events for other sessions leave the flag alone.
		if (m_uidTRI == _event.uidTRI) {
			m_stealthMode.value = _event.isOn
		}
	}
}
