/*
 * Shows a fixed, localized notice that the partner is blocked, with a single close button built
 * through the base class's PositiveButtonEnable.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eAlertDialogPartnerBlocked(): eAlertDialogBase(R.id.alert_dialog_partner_blocked) {

	//
	/// Dismiss

	override fun onDestroyView() {
		super.onDestroyView()
	}

	//
	/// eAlertDialogBase

	override fun Init() {
		Title(eLocalizationControl.Get("alert_dialog_partner_blocked_title"))
		DialogBody(eLocalizationControl.Get("alert_dialog_partner_blocked_text"))
		PositiveButtonEnable("close")
	}

}
