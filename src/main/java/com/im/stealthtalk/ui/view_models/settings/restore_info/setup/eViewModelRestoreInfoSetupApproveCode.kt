/*
 * Drives the approve-code step of restore-info setup. Init attaches to a running setup operation
 * and, when the operation supplies a masked email, shows it as the current approve-code method.
 * ApproveCodeApply forwards the entered code to the operation. The operation's wrong-attempt and
 * brute-force failure updates are turned into the generic approve-code states. Because operation
 * is lateinit, Init must succeed before a code is applied or a brute-force update is handled;
 * otherwise reading it throws UninitializedPropertyAccessException.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.setup

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

class eViewModelRestoreInfoSetupApproveCode:
    eViewModelApproveCodeGeneric()
{
    private lateinit var operation: eOperationRestoreInfoSetup


    /**
     * This returns false when the core is not initialized or no setup operation is running; it
     * never starts an operation itself.
     */
    override fun Init() : Boolean {
        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val operation = eCore.Get().AccountControl().Operation()

                if (operation is eOperationRestoreInfoSetup) {
                    this.operation = operation

                    // When EmailMasked returns null, the current approve-code method is left as it
                    // was.
                    operation.EmailMasked()?.let { emailMasked: String ->
                        ApproveCodeCurrentUpdate(eApproveCodeMethodInfo.eEmail(emailMasked))
                    }
                }
            }
        }

        return(::operation.isInitialized)
    }

    override fun ApproveCodeApply(_approveCode: String) {
        // This requires a successful Init, because operation is lateinit.
        operation.ApproveCode(_approveCode)
    }




    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // account restore info setup state update
            1550 -> {
                OnRestoreInfoSetupStateUpdate(_event.Cast())
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OnRestoreInfoSetupStateUpdate(update: eEventAccountRestoreInfoSetupStateUpdate) {
        when(update.state) {
            eOperationRestoreInfoSetup.eState.FAIL_APPROVE_CODE_WRONG_ATTEMPT -> {
                State(eViewModelApproveCodeGeneric.eState.eFailWrongAttempt)
            }

            eOperationRestoreInfoSetup.eState.FAIL_APPROVE_CODE_BRUTE_FORCE -> {
                // The next-try time is read from the operation when the update arrives and carried
                // as a Long inside the blocked state.
                operation.NextTryAvailableDT().also { nextTryAvailableDT: Long ->
                    State(eViewModelApproveCodeGeneric.eState.eFailBlockByBruteForce(nextTryAvailableDT))
                }
            }

            else -> {

            }
        }
    }
}
