/*
 * Handles the email approve-code check for restoring info during registration. Init reaches the
 * restore-check operation through the current account's registration sub-operation and shows its
 * masked email. Entered codes go to that operation, and its state-update events become base-class
 * failure states. Clearing the view model stops the operation.
 */
package com.im.stealthtalk.ui.view_models.account_create.register

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly.eState.FAIL_APPROVE_CODE_ATTEMPT
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly.eState.FAIL_APPROVE_CODE_BRUTE_FORCE
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckRegistrationStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

class eViewModelRegistrationRestoreInfoCheckApproveCode : eViewModelApproveCodeGeneric()
{
    private var operation: eOperationRestoreInfoCheckEmailOnly? = null
    private val TAG = "eViewModelRegistrationRestoreInfoCheckApproveCode"

    /**
     * Binds only when every step of the chain is present and the registration sub-operation's
     * Operation() is an email-only restore check. Without a masked email the operation is still
     * bound, but no method info is set.
     */
    override fun Init(): Boolean
    {
        if (eCore.IsInitialized())
        {
            val account = eCore.Get().AccountsCtrl().AccountCurrent()
            if (account != null)
            {
                val operationCreate = account.OperationCreate()
                if (operationCreate != null
                        && operationCreate.subOperation is eOperationAccountCreateRegistration) {
                    val operationRestore = (operationCreate.subOperation as eOperationAccountCreateRegistration).Operation()
                    if (operationRestore is eOperationRestoreInfoCheckEmailOnly)
                    {
                        operation = operationRestore
                        operationRestore.emailMasked?.let {
                            ApproveCodeCurrentUpdate(eApproveCodeMethodInfo.eEmail(it))
                        }
                    }
                }
            }
        }
        return operation != null
    }
    override fun onCleared() {
        super.onCleared()
        // Stop is called after the base cleanup, and only when Init had bound an operation.
        operation?.Stop()
    }
    override fun ApproveCodeApply(_approveCode: String)
    {
        // Unlike the phone number flow, no late binding is attempted here; before a successful
        // Init the code is dropped.
        operation?.ApproveCodeCheck(_approveCode)
    }
    override fun OnEvent(_event: eEvent)
    {
        // Event ID of the restore info check registration state update
        when (_event.ID())
        {
            1901 -> OnRestoreInfoCheckStateUpdate(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnRestoreInfoCheckStateUpdate(_stateUpdate: eEventAccountRestoreInfoCheckRegistrationStateUpdate)
    {
        // Wrong attempts and brute-force blocks become failure states, and other states are
        // ignored. The block time falls back to 0 when no operation is bound.
        when (_stateUpdate.state)
        {
            FAIL_APPROVE_CODE_ATTEMPT -> State(eState.eFailWrongAttempt)
            FAIL_APPROVE_CODE_BRUTE_FORCE -> State(eState.eFailBlockByBruteForce(operation?.NextTryAvailableDT() ?: 0L))
            else -> {}
        }
    }
}
