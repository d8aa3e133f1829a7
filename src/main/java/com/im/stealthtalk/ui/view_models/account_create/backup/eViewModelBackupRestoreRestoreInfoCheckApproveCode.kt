/*
 * Backs the approve-code screen for the email-only restore-info check that runs as a sub-operation
 * of backup restore. Init adopts that sub-operation and shows its masked email as the current
 * method. Codes are passed to its check, and its state-update events become wrong-attempt or
 * brute-force block states. The operation is stopped when the view model is cleared.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckRegistrationStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

class eViewModelBackupRestoreRestoreInfoCheckApproveCode : eViewModelApproveCodeGeneric()
{
    //
    //region fields
    private var operation: eOperationRestoreInfoCheckEmailOnly? = null
    private val TAG = "eViewModelBackupRestoreRestoreInfoCheckApproveCode"
    //endregion fields

    //
    //region init
    public override fun Init(): Boolean
    {
        val operationAccountBackupRestore = eCore.Get().AccountsCtrl().OperationBackupRestore()
        // Init returns false unless the restore operation exists and its sub-operation is of the
        // email-only check type.
        if (operationAccountBackupRestore != null && operationAccountBackupRestore.subOperation != null)
        {
            val instance = operationAccountBackupRestore.subOperation
            if (instance is eOperationRestoreInfoCheckEmailOnly)
            {
                operation = instance
                val emailMasked = operation!!.emailMasked
                ApproveCodeCurrentUpdate(eApproveCodeMethodInfo.eEmail(emailMasked))
            }
        }

        return operation != null
    }

    override fun onCleared()
    {
        // Stops the captured sub-operation along with the screen; nothing happens if Init never
        // found one.
        operation?.Stop()

        super.onCleared()
    }
    //endregion init

    //
    //region user actions
    override fun ApproveCodeApply(_approveCode: String)
    {
        // Init is not retried here, so without a captured operation the code is dropped.
        operation?.ApproveCodeCheck(_approveCode)
    }
    //endregion user actions

    //
    //region on event
    override fun OnEvent(_event: eEvent)
    {
        when (_event.ID())
        {
            //...restore info check registration state update
            1901 -> OnRestoreInfoCheckStateUpdate(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnRestoreInfoCheckStateUpdate(_event: eEventAccountRestoreInfoCheckRegistrationStateUpdate)
    {
        // The state is taken from the event, not the operation; any other state leaves the screen
        // unchanged.
        when (_event.state)
        {
            eOperationRestoreInfoCheckEmailOnly.eState.FAIL_APPROVE_CODE_ATTEMPT -> State(eState.eFailWrongAttempt)
            // The block end time comes from the operation; if none was captured, 0 is passed into
            // the block state.
            eOperationRestoreInfoCheckEmailOnly.eState.FAIL_APPROVE_CODE_BRUTE_FORCE -> State(eState.eFailBlockByBruteForce(operation?.NextTryAvailableDT() ?: 0L))
            else ->
            {
                //nothing to do
            }
        }
    }
    //endregion on event
}
