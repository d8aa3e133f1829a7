/*
 * Tells the user that restore information is unavailable and offers two ways on: the positive
 * button starts the authorization flow in the host activity, and the neutral button re-registers
 * through the lobby control. Cancel is disabled, so one of these must be chosen.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.utils.eUtilsAuthorization

class eAlertDialogRestoreInfoNotAvailable : eAlertDialogBase(R.id.alert_dialog_restore_info_not_available) {

    override fun Init() {
        setCancelable(false)
        Title(eLocalizationControl.Get("alert_dialog_restore_info_unavailable_dlg_title"))
        DialogBody(eLocalizationControl.Get("alert_dialog_restore_info_unavailable_dlg_message"))
        PositiveButtonEnable("password_authorize_title")
        NeutralButtonEnable("continue")
    }

    override fun PositiveButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken)) { _, _ ->
            activity?.let {
                // The host activity is cast to eActivity<*>; any other host throws
                // ClassCastException here.
                eUtilsAuthorization.AuthorizationStartDialog(it as eActivity<*>)
            }
        }
    }

    protected fun NeutralButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setNeutralButton(eLocalizationControl.Get(_buttonTextToken))
        { _, _ ->
            eCore.Get().LobbyControl().ReRegister()
        }
    }

    override fun onDestroyView() = super.onDestroyView()
}
