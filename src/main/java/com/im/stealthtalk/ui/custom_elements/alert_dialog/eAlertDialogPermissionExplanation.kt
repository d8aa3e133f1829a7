/*
 * Explains why a permission is needed and reports the user's choice back to the permission
 * manager. The permission arrives as an ePermission ordinal under KEY_PERMISSION. Init decodes it,
 * chooses title and body tokens for it, and adds allow and deny buttons. The button handlers pass
 * the permission, with true or false, to OnPermissionExplanationResult. GetResult exposes the same
 * ordinal in a bundle.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.os.Bundle

import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore

class eAlertDialogPermissionExplanation(): eAlertDialogBase(R.id.alert_dialog_permission_explanation) {

	//
	/// Members

	private val TAG = "eAlertDialogPermissionExplanation"

	/**
	 * Must be set from the arguments before Init reaches the when below, because reading a
	 * lateinit property that was never assigned throws.
	 */
	private lateinit var permission: ePermission

	//
	/// Dismiss

	override fun onDestroyView() {
		super.onDestroyView()
	}

	//
	/// eAlertDialogBase

	override fun Init() {
		// Back presses do not close the dialog, so the user answers through one of the two
		// buttons.
		setCancelable(false)
		arguments?.also {
			if(it.containsKey(KEY_PERMISSION)) {
				val ordinal = it.getInt(KEY_PERMISSION)
				// The ordinal indexes ePermission.values() in declaration order, so callers must
				// store permission.ordinal from the same enum.
				permission = ePermission.values()[ordinal]
			}
		}

		when(permission) {
			ePermission.CONTACTS -> {
				Title(eLocalizationControl.Get("alert_dialog_permission_title_contacts"))
				DialogBody(eLocalizationControl.Get("alert_dialog_permission_explanation_contacts"))
			}
			ePermission.STORAGE -> {
				Title(eLocalizationControl.Get("alert_dialog_permission_title_storage"))
				DialogBody(eLocalizationControl.Get("alert_dialog_permission_explanation_storage"))
			}
			ePermission.CAMERA -> {
				Title(eLocalizationControl.Get("alert_dialog_permission_title_camera"))
				DialogBody(eLocalizationControl.Get("alert_dialog_permission_explanation_camera"))
			}
			ePermission.LOCATION -> {
				Title(eLocalizationControl.Get("alert_dialog_permission_title_location"))
				DialogBody(eLocalizationControl.Get("alert_dialog_permission_explanation_location"))
			}
			ePermission.CALL -> {
				// CALL shows the microphone texts.
				Title(eLocalizationControl.Get("alert_dialog_permission_title_microphone"))
				DialogBody(eLocalizationControl.Get("alert_dialog_permission_explanation_microphone"))
			}
			ePermission.BLUETOOTH -> {
				Title(eLocalizationControl.Get("alert_dialog_permission_title_bluetooth"))
				DialogBody(eLocalizationControl.Get("alert_dialog_permission_explanation_bluetooth"))
			}
			else -> {}
		}

		PositiveButtonEnable("alert_dialog_permission_allow_button")
		NegativeButtonEnable("alert_dialog_permission_do_not_allow_button")
	}

	override fun PositiveButtonEnable(_buttonTextToken: String) {
		// The label always comes from the allow-button token, not from the argument; a click
		// forwards true for this permission.
		dialogBuilder.setPositiveButton(
			eLocalizationControl.Get("alert_dialog_permission_allow_button"))
		{ dialog, _ ->
			eLog.DEBUG(TAG, "[PositiveButtonEnable] positive button pressed")
			eCore.Get().PermissionManager().OnPermissionExplanationResult(permission, true)
		}
	}

	override fun NegativeButtonEnable(_buttonTextToken: String) {
		// The label always comes from the deny-button token; a click forwards false for the same
		// permission.
		dialogBuilder.setNegativeButton(
			eLocalizationControl.Get("alert_dialog_permission_do_not_allow_button"))
		{ dialog, _ ->
			eLog.DEBUG(TAG, "[NegativeButtonEnable] negative button pressed")
			eCore.Get().PermissionManager().OnPermissionExplanationResult(permission, false)
		}
	}

	override fun GetResult(): Bundle {
		// The bundle holds the permission's ordinal under this key, not the user's yes or no
		// answer.
		return bundleOf("bundle_extra_dialog_extra_result_positive" to permission.ordinal)
	}

	//
	/// Extra keys

	companion object {
		/**
		 * Arguments key under which the caller stores the ePermission ordinal that Init reads.
		 */
		const val KEY_PERMISSION = "eAlertDialogPermissionExplanation.key_permission"
	}
}
