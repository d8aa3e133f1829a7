/*
 * Handles the approve code sent to the new recovery email once that email has been set on the
 * current restore-info update operation. Init binds the operation and, when the operation already
 * holds an email, shows it as the address the code went to. Codes the user enters go to the
 * operation's approve-code check. The operation's wrong-code and brute-force events become the
 * generic approve-code states of the base class.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoUpdateStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

class eViewModelRestoreInfoUpdateSetupEmailApproveCode : eViewModelApproveCodeGeneric() {

    private lateinit var operation: eOperationRestoreInfoUpdate

    override fun Init() : Boolean {
        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val currentOperation = eCore.Get().AccountControl().Operation()
                if (currentOperation is eOperationRestoreInfoUpdate) {
                    operation = currentOperation

                    // If the operation holds no email yet, the approve-code target is left
                    // unchanged. Init still returns true, because the operation was bound.
                    operation.Email()?.let {
                        ApproveCodeCurrentUpdate(
                            eApproveCodeMethodInfo.eEmail(it)
                        )
                    }
                }
            }
        }

        return ::operation.isInitialized
    }

    /**
     * Requires Init to have returned true, since operation is lateinit and is assigned only there.
     */
    override fun ApproveCodeApply(_approveCode: String) {
        operation.ApproveCodeCheck(_approveCode)
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // restore info update state update
            1552 -> OnRestoreInfoUpdateStateUpdate(
                _event.Cast()
            )

            else -> {
                super.OnEvent(_event)
            }

        }
    }

    private fun OnRestoreInfoUpdateStateUpdate(_data: eEventAccountRestoreInfoUpdateStateUpdate) {
        when(_data.state) {
            eOperationRestoreInfoUpdate.eState.FAIL_APPROVE_CODE_WRONG_ATTEMPT -> {
                State(eState.eFailWrongAttempt)
            }

            // The retry time is read from the operation when the event is handled, and it is
            // carried inside the block state.
            eOperationRestoreInfoUpdate.eState.FAIL_APPROVE_CODE_BRUTE_FORCE -> {
                val nextTryAvailableDT = operation.NextTryAvailableDT()
                State(eState.eFailBlockByBruteForce(nextTryAvailableDT))
            }

            else -> {

            }

        }
    }

}
