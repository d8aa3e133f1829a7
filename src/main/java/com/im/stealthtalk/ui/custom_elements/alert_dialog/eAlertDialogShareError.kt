/*
 * Shows a share error message passed in the arguments and, on OK, sends the user back to the main
 * activity.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.content.Intent

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.aMainActivity
import com.im.stealthtalk.ui.activities.eActivity

class eAlertDialogShareError : eAlertDialogBase(R.id.alert_dialog_share_error) {

    override fun Init() {
        // let is called without ?., so a null string also reaches the check. Null or blank text
        // dismisses at once without building the title, body or button.
        arguments?.getString("bundle_extra_text").let {
            if(it.isNullOrBlank())
                dismiss()
            else {

                Title(eLocalizationControl.Get("share_error_dlg_title"))
                DialogBody(it)
                PositiveButtonEnable("ok")
            }
        }
    }

    override fun PositiveButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken)) { _, _ ->
            context?.let {
                // Only an eActivity host is restarted into aMainActivity and finished; with any
                // other context, OK just closes the dialog.
                if(it is eActivity<*>) {
                    it.startActivity(Intent(it, aMainActivity::class.java))
                    it.finish()
                }
            }
        }
    }

    override fun onDestroyView() = super.onDestroyView()
}
