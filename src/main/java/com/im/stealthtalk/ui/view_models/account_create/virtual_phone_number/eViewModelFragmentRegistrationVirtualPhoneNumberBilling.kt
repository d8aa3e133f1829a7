/*
 * Collects the account settings entries that allow virtual phone registration, one per user mode
 * in declaration order. It publishes that list to observers registered through ObserveItems. The
 * list is filled only when Init is called.
 */
package com.im.stealthtalk.ui.view_models.account_create.virtual_phone_number

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.types.eAccountSettings
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentRegistrationVirtualPhoneNumberBilling : eViewModel() {
	companion object {
		private const val TAG: String = "eViewModelFragmentRegistrationVirtualPhoneNumberBilling"
	}

	private val itemsLiveData: eMutableLiveData<List<eAccountSettings>> =
		eMutableLiveData<List<eAccountSettings>>()

	fun ObserveItems(_owner: LifecycleOwner, _observer: Observer<List<eAccountSettings>>) {
		itemsLiveData.observe(_owner, _observer)
	}

	fun Init() {
		eLog.DEBUG(TAG, "[Init] ")

		val items = mutableListOf<eAccountSettings>()
		// Only the first settings entry per mode is considered, so later entries with the same
		// mode are ignored. Modes without settings, or whose settings do not allow registration,
		// are skipped, so the list may be empty.
		for (mode in eUserMode.values()) {
			val accountSettings =
				eCore.Get().AccountsCtrl().Settings().firstOrNull { it.userMode == mode }

			if (null != accountSettings && accountSettings.IsVirtualPhoneRegistrationPossible()) {
				items.add(accountSettings)
			}
		}
		itemsLiveData.value = items
	}
}
