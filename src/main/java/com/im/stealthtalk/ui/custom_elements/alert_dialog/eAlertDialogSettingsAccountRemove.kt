/*
 * Confirms deletion of the current account and shows its phone number in the body. On confirmation
 * it removes the account with the virtual phone number option set to keep.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.enums.eAccountRemoveVirtualPhoneNumberOption
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore

class eAlertDialogSettingsAccountRemove : eAlertDialogBase(R.id.alert_dialog_settings_delete_account) {

    override fun Init() {
        Title(eLocalizationControl.Get("alert_dialog_delete_im_account_title"))
        // When no account is current, null is passed as the format argument.
        DialogBody(String.format(eLocalizationControl.Get("alert_dialog_delete_im_account_body"), eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber))
        PositiveButtonEnable("continue")
        NegativeButtonEnable("cancel")
    }

    override fun PositiveButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken))
        { _, _ ->
            eCore.Get().AccountsCtrl().apply {
                // Server-side removal defaults to true when the arguments or the key are missing;
                // only an explicit false stored under ARGS_KEY_REMOVE_ON_SERVER passes false.
                AccountRemove(arguments?.getBoolean(ARGS_KEY_REMOVE_ON_SERVER, true) ?: true, eAccountRemoveVirtualPhoneNumberOption.VPN_KEEP)
            }
            dismiss()
        }
    }

    override fun onDestroyView() = super.onDestroyView()

    companion object {
        const val ARGS_KEY_REMOVE_ON_SERVER = "args_key_remove_on_server"
    }
}
