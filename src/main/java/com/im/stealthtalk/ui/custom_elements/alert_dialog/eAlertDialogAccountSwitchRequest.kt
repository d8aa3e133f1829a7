/*
 * Shows a confirmation dialog for switching accounts, with a confirm button and a cancel button.
 * Confirming posts a task that reads the "bundle_extra_id" argument and asks AccountsCtrl to
 * switch to that account. However the dialog closes, onDismiss then starts aSplash and finishes
 * the host activity.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.content.DialogInterface
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aSplash
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.utils.eUtilsConst

class eAlertDialogAccountSwitchRequest: eAlertDialogBase(R.id.alert_dialog_account_switch_request) {

    companion object {
        private const val CLASS_TAG = "eAlertDialogAccountSwitchRequest"
    }

    override fun Init() {
        eUtilsConst.CHARACTERISTIC_READ_UUID
        Title(eLocalizationControl.Get("alert_dialog_switch_account_request_title"))
        DialogBody(eLocalizationControl.Get("alert_dialog_switch_account_request_body"))
        PositiveButtonEnable("alert_dialog_switch_account_request_button_confirm")
        NegativeButtonEnable("cancel")
    }

    /**
     * The click work is handed to PostWhenContextCanWork rather than run inline inside the
     * builder's listener.
     */
    override fun PositiveButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken))
        { _, _ ->
            eUtilsUiThread.PostWhenContextCanWork {
                arguments?.let {
                    // With no arguments or no "bundle_extra_id", the switch is skipped, yet the
                    // dialog still dismisses and onDismiss still restarts at aSplash.
                    val extraId = it.getString("bundle_extra_id", null)
                    extraId?.let { accountId ->
                        eCore.Get().AccountsCtrl().SwitchAccount(accountId)
                    }
                }
            }
        }
    }

    /**
     * Runs on every dismissal, cancel included, so the app returns to aSplash whether or not a
     * switch happened.
     */
    override fun onDismiss(_dialog: DialogInterface) {
        eLog.DEBUG(CLASS_TAG,"[onDismiss]")
        val activity: FragmentActivity? = activity
        // If the fragment is already detached, activity is null and nothing is restarted.
        activity?.let {
            it.startActivity(Intent(it, aSplash::class.java))
            it.finish()
        }
        super.onDismiss(_dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
