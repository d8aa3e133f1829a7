/*
 * Hosts the account profile fragment and waits for the view model to report that personal info is
 * set. When that report arrives, the main activity is started and this screen finishes. Until then
 * the user stays on the profile form.
 */
package com.im.stealthtalk.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.settings.account.eFragmentSettingsAccountProfile
import com.im.stealthtalk.ui.view_models.eViewModelPersonalInfo

class aPersonalInfo :
	eActivity<eViewModelPersonalInfo>(
		eViewModelPersonalInfo::class.java
	) {

	companion object {}

	override fun OnCreateView(
		bundle: Bundle?,
		_container: ViewGroup,
		_layoutInflater: LayoutInflater
	): View {
		FeaturesRemove(128)
		FeaturesAdd(258)
		return _layoutInflater.inflate(R.layout.activity_with_fragment_placeholder, _container, false)
	}

	override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
		super.OnViewCreated(bundle, _contentView)
		if (_contentView.findViewById<FrameLayout?>(R.id.activity_with_fragment_placeholder_holder) != null)
			// The fragment is replaced rather than added, so calling this again leaves exactly one
			// profile fragment in the holder.
			supportFragmentManager.beginTransaction()
				.replace(
					R.id.activity_with_fragment_placeholder_holder,
					eFragmentSettingsAccountProfile(),
					null
				)
				.commit()

		GetViewModel().let { vm ->
			vm.ObservePersonalInfoSet(this) { isPersonalInfoSet ->
				OnPersonalInfoSet(isPersonalInfoSet!!)
			}
		}
	}

	private fun OnPersonalInfoSet(_isPersonalInfoSet: Boolean) {
		eLog.DEBUG("aPersonalInfo", "[OnPersonalInfoSet] _isPersonalInfoSet/$_isPersonalInfoSet")
		// A false report is only logged and the screen stays open.
		if (!_isPersonalInfoSet) return
		// The main activity is started before this one finishes.
		aMainActivity.Start(this)
		finish()
	}
}
