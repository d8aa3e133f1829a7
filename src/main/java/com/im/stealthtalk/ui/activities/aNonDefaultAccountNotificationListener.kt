/*
 * Handles the launch for an account other than the default one, using the account guid in the
 * extras. If the view model allows a switch, it switches to that guid, starts aSplash and closes.
 * Otherwise it shows a dialog asking the user to switch.
 */
package com.im.stealthtalk.ui.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogAccountSwitchRequest
import com.im.stealthtalk.ui.view_models.eViewModelNonDefaultAccountNotificationListener

class aNonDefaultAccountNotificationListener : AppCompatActivity() {

	companion object {
		const val EXTRA_KEY_ACCOUNT_GUID: String = "account_guid"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val vm: eViewModelNonDefaultAccountNotificationListener? = ViewModelProvider(this).get(
			eViewModelNonDefaultAccountNotificationListener::class.java)

		if (vm?.SwitchPossible() == true) {
			vm.AccountSwitch(intent?.getStringExtra(EXTRA_KEY_ACCOUNT_GUID))

			startActivity(Intent(
				this,
				aSplash::class.java
			))
			finish()
		} else {
			// The dialog is shown only on first creation. After recreation the fragment manager
			// restores the dialog that is already showing, so a duplicate is avoided. Without a
			// guid no dialog is shown.
			if (savedInstanceState == null) intent?.let {
				it.getStringExtra(EXTRA_KEY_ACCOUNT_GUID)
					?.let { guid ->
						val dialog = eAlertDialogAccountSwitchRequest().apply {
							arguments = bundleOf("bundle_extra_id" to guid)
						}
						(dialog).show(supportFragmentManager, null)
					}
			}
		}
	}
}
