/*
 * Explains that battery use is restricted and offers a button that opens the system app-details
 * settings screen for this package.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog

class eAlertDialogBatteryRestrictionExplanation: eAlertDialogBase(R.id.alert_dialog_battery_restricted__explanation)
{
	companion object
	{
		private const val LOG_TAG = "eAlertDialogBatteryRestrictionExplanation"
	}

	protected override fun Init()
	{
		this.Title(eLocalizationControl.Get("alert_dialog_battery_restricted_title"))

		this.DialogBody(eLocalizationControl.Get("alert_dialog_battery_restricted_explanation"))
		this.PositiveButtonEnable("alert_dialog_battery_restricted_settings")
		this.NegativeButtonEnable("cancel")
	}

	/**
	 * The token argument is ignored, so the label is always the battery settings text. If the
	 * fragment has no context when the button is clicked, nothing opens.
	 */
	protected override fun PositiveButtonEnable(_buttonTextToken: String)
	{
		this.dialogBuilder.setPositiveButton(eLocalizationControl.Get("alert_dialog_battery_restricted_settings")) { _: DialogInterface, _: Int ->
			this.context?.also { context: Context ->

				eLog.DEBUG(LOG_TAG, "[PositiveButtonEnable] positive button pressed")
				val intent = Intent().apply {
					this.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
					this.data = Uri.parse("package:${context.packageName}")
					this.addCategory(Intent.CATEGORY_DEFAULT)
					// NEW_TASK lets startActivity work from any Context. NO_HISTORY and
					// EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
					// recents.
					this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
				}
				context.startActivity(intent)
			}
		}
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
	}
}
