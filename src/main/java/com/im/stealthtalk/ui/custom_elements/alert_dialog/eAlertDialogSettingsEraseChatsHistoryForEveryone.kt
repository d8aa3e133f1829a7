/*
 * Confirms erasing chat history for everyone, with a body worded for a single user or for several;
 * the erase and cancel buttons use the base class handlers.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eAlertDialogSettingsEraseChatsHistoryForEveryone : eAlertDialogBase(DLG_ID) {

    override fun Init() {
        Title(eLocalizationControl.Get("erase_chats_history_title"))
        // Missing arguments or a missing key read as false, so the general body is shown unless
        // isSingleUser is explicitly true.
        DialogBody(eLocalizationControl.Get(if(arguments?.getBoolean(ARGS_KEY_IS_SINGLE_USER, false) == true) "erase_chats_history_for_everyone_body_single"
            else "erase_chats_history_for_everyone_body"
        ))
        PositiveButtonEnable("erase")
        NegativeButtonEnable("cancel")
    }

    override fun onDestroyView() = super.onDestroyView()

    companion object {
        @JvmField
        val DLG_ID = R.id.alert_dialog_settings_erase_chats_history_for_everyone
        const val ARGS_KEY_IS_SINGLE_USER = "isSingleUser"
    }
}
