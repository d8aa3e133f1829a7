/*
 * Shows a localized notice that the client must be updated, and the dialog cannot be dismissed.
 * Init sets the title, picks the body token by the enterprise flag and wires the single button
 * through the overridden PositiveButtonEnable, which opens an update link and closes the app's
 * task.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.app.Dialog
import android.os.Bundle

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.utils.eUtilsConst

class eAlertDialogClientUpdateRequired(): eAlertDialogBase(R.id.alert_dialog_client_update_required) {

	//
	/// Dismiss

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val _dialog: Dialog = super.onCreateDialog(savedInstanceState)
		// Blocking outside touches and setting isCancelable together leave the positive button as
		// the only way out of the dialog.
		_dialog.setCanceledOnTouchOutside(false)
		isCancelable = false
		return _dialog
	}

	//
	/// eAlertDialogBase

	override fun Init() {
		Title(eLocalizationControl.Get("alert_dialog_update_required_title"))
		DialogBody(eLocalizationControl.Get(
			if(eUtilsConst.IsEnterprise) "alert_dialog_update_required_body_enterprise"
			else "alert_dialog_update_required_body"))
		PositiveButtonEnable("update")
	}

	override fun PositiveButtonEnable(_buttonTextToken: String) {
		// Master release and enterprise builds open a store link and other builds open a web page;
		// finishAndRemoveTask then closes the activity's task.
		dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken)){ _, _ ->
			if(eUtilsConst.IsMasterRelease) eUtilsUrl.URLOpen("market://details?id=com.app.stealthtalk")
			else if(eUtilsConst.IsEnterprise) eUtilsUrl.URLOpen("market://details?id=com.app.stealthtalk")
			else eUtilsUrl.URLOpen("https://test.messenger.example/app")
			activity?.finishAndRemoveTask()
		}
	}
}
