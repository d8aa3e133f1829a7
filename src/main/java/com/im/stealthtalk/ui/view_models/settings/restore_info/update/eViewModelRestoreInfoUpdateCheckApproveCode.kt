/*
 * Handles the approve code sent by email for the check step that a restore-info update operation
 * holds inside it. Init reaches that nested check operation through the account control's current
 * update operation, shows the masked email the code went to, and reports whether the check was
 * found. Codes the user enters go to the check operation. Its wrong-code and brute-force events
 * become the generic approve-code states of the base class.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

class eViewModelRestoreInfoUpdateCheckApproveCode : eViewModelApproveCodeGeneric() {

    /**
     * Set only by Init. ApproveCodeApply and the brute-force branch both read it, so they must not
     * run unless Init returned true; otherwise the lateinit access throws.
     */
    private lateinit var operation: eOperationRestoreInfoCheck

    override fun Init(): Boolean {

        if(eCore.IsInitialized()) {
            if(eCore.Get().AccountControl().HasOperation()) {
                val opUpdate = eCore.Get().AccountControl().Operation()
                if(opUpdate is eOperationRestoreInfoUpdate) {
                    if(opUpdate.HasOperationRestoreInfoCheck()) {
                        operation = opUpdate.OperationRestoreInfoCheck()

                        ApproveCodeCurrentUpdate(
                            eApproveCodeMethodInfo.eEmail(operation.EmailMasked())
                        )
                    }
                }
            }
        }

        // True only when every condition above held and the nested check operation existed.
        return ::operation.isInitialized
    }

    override fun ApproveCodeApply(_approveCode: String) {
        operation.ApproveCodeCheck(_approveCode)
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // restore info check state update
            1551 -> OnRestoreInfoCheckStateUpdate(
                _event.Cast()
            )

            else -> {
                super.OnEvent(_event)
            }

        }
    }

    private fun OnRestoreInfoCheckStateUpdate(_data: eEventAccountRestoreInfoCheckStateUpdate) {
        when(_data.state) {
            eOperationRestoreInfoCheck.eState.FAIL_APPROVE_CODE_ATTEMPT -> {
                State(eState.eFailWrongAttempt)
            }

            // The time of the next allowed attempt is read from the operation at the moment the
            // event is handled, and it is carried inside the block state.
            eOperationRestoreInfoCheck.eState.FAIL_APPROVE_CODE_BRUTE_FORCE -> {
                val nextTryAvailableDT = operation.NextTryAvailableDT()
                State(eState.eFailBlockByBruteForce(nextTryAvailableDT))
            }

            else -> {

            }

        }
    }

}
