/*
 * A confirmation dialog for logging out of the current account. Its body is a localized template
 * filled with that account's phone number, and the confirm button logs out once the core is
 * initialized.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.content.DialogInterface
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore

class eAlertDialogAccountLogoutConfirm: eAlertDialogBase(R.id.alert_dialog_account_logout_confirm)
{
    /**************************************************************************
     * Dialog methods
     **************************************************************************/

    override fun Init()
    {
        Title(eLocalizationControl.Get("alert_dialog_account_logout_confirm_title"))

        var body = eLocalizationControl.Get("alert_dialog_account_logout_confirm_body")
        val currentAccount = eCore.Get().AccountsCtrl().AccountCurrent()
        // Formats the localized template with the current account's phone number.
        body = String.format(body, currentAccount?.phoneNumber)
        DialogBody(body)

        PositiveButtonEnable("alert_dialog_account_logout_confirm_button_confirm")

        NegativeButtonEnable("cancel")
    }

    /**
     * Overrides the base positive button so that confirming triggers the logout.
     */
    override fun PositiveButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken)) {

            dialog: DialogInterface, id: Int ->

            if (eCore.IsInitialized())
                eCore.Get().AccountsCtrl().AccountLogout()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
