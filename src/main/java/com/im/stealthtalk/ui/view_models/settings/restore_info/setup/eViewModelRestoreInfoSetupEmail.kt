/*
 * Drives the email step of restore-info setup, using emailLiveData and stateLiveData from the
 * generic base. Init attaches to a running setup operation and preloads whatever email the
 * operation already holds. EmailSetup checks the input against Android's email pattern, retries
 * Init if needed, hands the address to the operation and republishes the operation's email. Bad
 * input and the operation's invalid-mail and system failures are reported as base-class states.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.setup

import android.util.Patterns

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoEmailSetupGeneric

class eViewModelRestoreInfoSetupEmail: eViewModelRestoreInfoEmailSetupGeneric() {

    private lateinit var operation: eOperationRestoreInfoSetup


    override fun Init() : Boolean {
        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val operation = eCore.Get().AccountControl().Operation()

                if (operation is eOperationRestoreInfoSetup) {
                    this.operation = operation

                    // This preloading lets the field show an address the operation already stored.
                    emailLiveData.value = operation.Email()
                }
            }
        }

        return(::operation.isInitialized)
    }

    override fun EmailSetup(_email: String?) {
        // Null or non-matching input, for example "user@" or an empty string, sets
        // FAIL_UI_EMAIL_WRONG_OR_EMPTY without touching the operation.
        if(_email != null && Patterns.EMAIL_ADDRESS.matcher(_email).matches()) {
            // Init is retried here so that an operation started after this view model was created
            // can still be found. If none is found, the method returns without posting any state.
            if (!::operation.isInitialized) {
                if (!Init()) {
                    return
                }
            }

            if (::operation.isInitialized) {
                operation.EmailSetup(_email)
                // The email is read back from the operation rather than echoing the input, so the
                // live data reflects what the operation stored.
                emailLiveData.value = operation.Email()
            }
        } else {
            stateLiveData.value = eState.FAIL_UI_EMAIL_WRONG_OR_EMPTY
        }
    }




    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // account restore info setup state update
            1550 -> {
                OnEventRestoreInfoSetupStateUpdate(_event.Cast())
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventRestoreInfoSetupStateUpdate(update: eEventAccountRestoreInfoSetupStateUpdate) {
        when(update.state) {
            // Operation failures are translated into UI states: for example, FAIL_SETUP_SYSTEM is
            // shown as FAIL_SERVICE_UNAVAILABLE.
            eOperationRestoreInfoSetup.eState.FAIL_SETUP_INVALID_MAIL -> {
                stateLiveData.value = eState.FAIL_EMAIL_INVALID
            }

            eOperationRestoreInfoSetup.eState.FAIL_SETUP_SYSTEM -> {
                stateLiveData.value = eState.FAIL_SERVICE_UNAVAILABLE
            }

            else -> {

            }
        }
    }
}
