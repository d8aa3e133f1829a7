/*
 * Collects the new recovery email for the current restore-info update operation. Init binds the
 * operation and shows the email it already holds. EmailSetup checks the input locally before
 * handing it to the operation. Email failures that the operation reports come back as events,
 * which are mapped to the states of the base class.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import android.util.Patterns

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoUpdateStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoEmailSetupGeneric

class eViewModelRestoreInfoUpdateSetupEmail : eViewModelRestoreInfoEmailSetupGeneric() {

    /**
     * Set only by Init. EmailSetup reads it, so EmailSetup requires Init to have returned true.
     */
    private lateinit var operation: eOperationRestoreInfoUpdate

    override fun Init() : Boolean {
        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val currentOperation = eCore.Get().AccountControl().Operation()
                if (currentOperation is eOperationRestoreInfoUpdate) {
                    operation = currentOperation
                    emailLiveData.setValue(operation.Email())
                }
            }
        }

        return ::operation.isInitialized
    }

    override fun EmailSetup(_email: String?) {
        // Null, empty or malformed input, such as "name@" with no domain, never reaches the
        // operation and only sets the local UI failure state.
        if(
            _email != null && Patterns.EMAIL_ADDRESS.matcher(
                _email
            ).matches()
        ) {
            operation.EmailSetup(_email)
            // The field is refreshed from the operation rather than from the input, so it shows
            // whatever the operation stored.
            emailLiveData.setValue(operation.Email())
        } else {
            stateLiveData.setValue(eState.FAIL_UI_EMAIL_WRONG_OR_EMPTY)
        }
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // restore info update state update
            1552 -> OnEventRestoreInfoSetupStateUpdate(
                _event.Cast()
            )

            else -> {
                super.OnEvent(_event)
            }

        }
    }

    private fun OnEventRestoreInfoSetupStateUpdate(_data: eEventAccountRestoreInfoUpdateStateUpdate) {
        // Only the two email setup failures are handled here. A rejected address becomes
        // FAIL_EMAIL_INVALID and a system failure becomes FAIL_SERVICE_UNAVAILABLE; all other
        // update states are ignored by this view model.
        when(_data.state) {
            eOperationRestoreInfoUpdate.eState.FAIL_EMAIL_SETUP_INVALID_MAIL -> {
                stateLiveData.setValue(eState.FAIL_EMAIL_INVALID)
            }

            eOperationRestoreInfoUpdate.eState.FAIL_EMAIL_SETUP_SYSTEM -> {
                stateLiveData.setValue(eState.FAIL_SERVICE_UNAVAILABLE)
            }

            else -> {}
        }
    }

}
