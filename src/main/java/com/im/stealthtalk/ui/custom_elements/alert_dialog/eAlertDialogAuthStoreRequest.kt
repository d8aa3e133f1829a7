/*
 * Asks the user to store their passcode behind biometric authentication. Init sets the title and
 * inflates a custom body whose authorize button fetches an encrypting crypto object from
 * AuthControl. If that object exists, the button shows a BiometricPrompt after a 100 ms delay.
 * Prompt callbacks run on the shared executor and post their results to the UI thread, where
 * success stores the passcode with the authenticated crypto object and closes the dialog. Pausing
 * the screen always closes the dialog.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.util.concurrent.Executors

class eAlertDialogAuthStoreRequest : eAlertDialogBase(R.id.alert_dialog_store_biometric_request) {

    companion object {
        private const val CLASS_TAG = "eAlertDialogAuthStoreRequest"

        // One shared thread serves every prompt; a prompt's late callback still finds it.
        private val promptExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * Filled in by ContentViewCreate, so they stay null until Init has run.
     */
    private var contentView: TextView? = null
    private var authButton: Button? = null
    private var cancelButton: TextView? = null

    override fun onPause() {
        eLog.DEBUG(CLASS_TAG,"[onPause]")
        // The state may already be saved by the time of pause, and a plain dismiss would then
        // throw, so the state-loss variant is used.
        dismissAllowingStateLoss()
        super.onPause()
    }

    override fun Init() {
        eLog.DEBUG(CLASS_TAG,"[Init]")
        Title(eLocalizationControl.Get("authorization_store_dialog_request_title"))
        DialogBody(ContentViewCreate())
    }

    private fun ContentViewCreate(): View? {
        // The layout is inflated with no parent, and its root must be a ConstraintLayout, or the
        // cast throws ClassCastException.
        val inflatedView = (LayoutInflater.from(requireActivity()).inflate(R.layout.alert_dialog_authorization_store_request, null)) as ConstraintLayout
        contentView = inflatedView.findViewById(R.id.alert_dialog_authorization_store_text)
        authButton = inflatedView.findViewById(R.id.alert_dialog_authorization_store_apply_button)
        cancelButton = inflatedView.findViewById(R.id.alert_dialog_authorization_store_cancel_button)

        contentView?.text = eLocalizationControl.Get("authorization_store_dialog_request_comment")
        authButton?.text = eLocalizationControl.Get("authorization_store_dialog_request_authorize_apply_button")
        cancelButton?.text = eLocalizationControl.Get("authorization_store_dialog_request_authorize_cancel_button")

        authButton?.setOnClickListener {
            val cryptoObject = eCore.Get().AuthControl().CryptoEncryptor()
            // If AuthControl has no encryptor, the click does nothing and the dialog stays open.
            if (cryptoObject != null) {
                eLog.DEBUG(CLASS_TAG,"[PositiveButtonEnable] positive button pressed")
                // The activity captured here becomes the host of the prompt that is built 100 ms
                // later.
                activity?.let {
                    eLog.DEBUG(CLASS_TAG,"[PositiveButtonEnable] acty/${it.javaClass.simpleName}")
                    eUtilsUiThread.PostDelayed({
                        val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
                            .setConfirmationRequired(false)
                            .setTitle(eLocalizationControl.Get("authorization_store_dialog_request_title"))
                            .setNegativeButtonText(eLocalizationControl.Get("cancel"))
                        // Each click reuses the shared single-thread executor, so callbacks arrive off
                        // the main thread. That is why authCallback posts its results back to the
                        // UI thread.
                        val prompt = BiometricPrompt(it, promptExecutor, authCallback)
                        // The prompt is bound to the encryptor, so a successful result carries
                        // that same object back, now unlocked for use.
                        prompt.authenticate(promptInfoBuilder.build(), BiometricPrompt.CryptoObject(cryptoObject))
                    },100L)
                }
            }
        }

        // Only this button or a successful authentication closes the dialog by hand, apart from
        // onPause.
        cancelButton?.setOnClickListener {
            dismiss()
        }
        return inflatedView
    }

    private fun OnBioAuthenticationComplete(isSuccess: Boolean, cryptoObject: BiometricPrompt.CryptoObject?) {
        // Failures and errors leave the dialog open, so the user can try again or cancel.
        if (isSuccess) {
            // The crypto object from the result is used, not the one fetched at click time.
            eCore.Get().AuthControl().PasscodeStore(cryptoObject)
            dismiss()
        }
    }

    /**
     * Created along with the fragment and shared by every prompt it starts. Individual failed
     * attempts (onAuthenticationFailed) are not overridden, so only final errors and successes
     * reach the dialog.
     */
    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        // This is also called when the user presses the prompt's negative "cancel" button.
        override fun onAuthenticationError(errorCode: Int, _errorDesc: CharSequence) {
            super.onAuthenticationError(errorCode, _errorDesc)
            eLog.DEBUG(CLASS_TAG,"[Callback][onAuthenticationError] error[$errorCode] - $_errorDesc")
            eUtilsUiThread.Post { OnBioAuthenticationComplete(false, null) }
        }

        override fun onAuthenticationSucceeded(_result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(_result)
            eLog.DEBUG(CLASS_TAG,"[Callback][onAuthenticationSucceeded] success")
            eUtilsUiThread.Post { OnBioAuthenticationComplete(true, _result.cryptoObject) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
