/*
 * Shows a cancelable, custom-laid-out dialog telling the user an action is restricted and offering
 * to upgrade, learn more or close. The body is a layout inflated in BodyInit. Its clickable texts
 * either open a web page or, in enterprise builds, launch the billing activity through a result
 * launcher registered when the fragment is constructed. A RESULT_OK carrying a URL extra then
 * opens that URL. onCreateDialog clears the window background and onResume sizes the window, so
 * the layout's own drawing sets the dialog's look.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.settings.account.billing.aEnterpriseBilling
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.utils.eUtilsConst

class eAlertDialogUserActionRestricted : eAlertDialogBase(R.id.alert_dialog_user_action_restricted) {

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. A result other than RESULT_OK, or one without the
     * bundle_extra_text string, does nothing.
     */
    private val startActivityBilling: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        eLog.DEBUG(javaClass.simpleName, "[startActivityBilling]")

        if (result.resultCode == Activity.RESULT_OK) {
            eLog.DEBUG(eAlertDialogUserActionRestricted::class.java.simpleName, "[startActivityBilling] RESULT_OK")
            result.data?.let { intent ->
                intent.getStringExtra("bundle_extra_text")?.let { url ->
                    eUtilsUrl.URLOpen(url)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background lets the inflated layout's own background and shape
            // show instead of the default dialog frame.
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            // Width is 75% of the display width, so a 1080 px display gives 810 px; height wraps
            // the content. This runs in onResume, once the dialog window exists.
            setLayout(
                eUtilsEnvironment.displayMetrics.widthPixels.times(0.75).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.CENTER)
        }
    }

    override fun Init() {
        setCancelable(true)
        DialogBody(BodyInit())
    }

    private fun BodyInit(): View {
        // Inflated with a null parent, so the root's XML layout params are not applied; the width
        // comes from the window size set in onResume.
        return (LayoutInflater.from(requireActivity()).inflate(R.layout.alert_dialog_user_action_restricted, null) as ConstraintLayout).apply {
            // Each view is looked up with ?.let, so a view missing from the layout is simply
            // skipped.
            findViewById<TextView>(R.id.alert_dialog_user_action_restricted_title)?.let { textView ->
                textView.text = eLocalizationControl.Get("action_restricted_dialog_title")
            }

            findViewById<TextView>(R.id.alert_dialog_user_action_restricted_explanation)?.let { textView ->
                textView.text = eLocalizationControl.Get("action_restricted_dialog_explanation")
            }

            findViewById<TextView>(R.id.alert_dialog_user_action_restricted_cancel)?.let { textView ->
                textView.setOnClickListener {
                    dismiss()
                }
                textView.text = eLocalizationControl.Get("action_restricted_dialog_close_button")
            }

            findViewById<TextView>(R.id.alert_dialog_user_action_restricted_upgrade)?.let { textView ->
                textView.text = eLocalizationControl.Get("action_restricted_dialog_upgrade_button")
                textView.setOnClickListener {
                    if(eUtilsConst.IsEnterprise) {
                        requireActivity().run {
                            Intent(this, aEnterpriseBilling::class.java).apply {
                                putExtra(
                                    "bundle_extra_id",
                                    eCore.Get().AccountsCtrl().AccountCurrent()?.userMode ?: eUserMode.PRO_1
                                )
                                startActivityBilling.launch(this)
                            }
                        }
                    }
                    else {
                        // Non-enterprise builds open a login page whose host depends on
                        // IsMasterRelease.
                        eUtilsUrl.URLOpen(if (eUtilsConst.IsMasterRelease) "https://account.chat-service.example/site/login" else { "https://dev.chat-service.example/subscription/site/login"
                        })
                    }
                    // Dismissed right after starting either path, so the dialog does not stay over
                    // the billing screen or the browser.
                    dismiss()
                }
            }

            findViewById<TextView>(R.id.alert_dialog_user_action_restricted_learn_more)?.let { textView ->
                val spannableString = SpannableString(eLocalizationControl.Get("action_restricted_dialog_learn_more_button"))
                // The underline spans the whole label, from index 0 to its length.
                spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
                textView.text = spannableString
                textView.setOnClickListener {
                    eUtilsUrl.URLOpen("https://chat-service.example/subscriptions")
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() = super.onDestroyView()
}
