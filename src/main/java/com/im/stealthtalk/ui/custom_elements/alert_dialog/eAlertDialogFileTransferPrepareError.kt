/*
 * Shows a file-preparation error whose text comes from the "bundle_extra_text" argument, and
 * dismisses itself when that text is missing or blank.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eAlertDialogFileTransferPrepareError(): eAlertDialogBase(R.id.alert_dialog_file_transfer_prepare_error) {
	companion object { }

	//
	/// Dismiss

	override fun onDestroyView() {
		super.onDestroyView()
	}

	//
	/// eAlertDialogBase

	override fun Init() {
		val message = arguments?.getString("bundle_extra_text")
		if(message.isNullOrBlank()) {
			dismissAllowingStateLoss()
		} else {
			Title(eLocalizationControl.Get("file_transfer_error_file_prepare_dialog_title"))
			DialogBody(message)
		}

		// The close button is added in both branches, including when the dialog is being
		// dismissed.
		NegativeButtonEnable("close")
	}
}
