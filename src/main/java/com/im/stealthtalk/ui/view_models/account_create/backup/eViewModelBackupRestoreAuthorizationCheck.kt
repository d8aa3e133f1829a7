package com.im.stealthtalk.ui.view_models.account_create.backup

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationCheckGeneric

/**
 * Passcode check bound to the authorization check sub-operation of a backup restore.
 */
class eViewModelBackupRestoreAuthorizationCheck : eViewModelAuthorizationCheckGeneric()
{
    companion object
    {
        private const val TAG = "eViewModelBackupRestoreAuthorizationCheck"
    }

    override fun OperationCapture()
    {
        // Leaves operation unchanged when there is no restore or its sub-operation is of another type.
        val operationAuthCheck = eCore.Get().AccountsCtrl().OperationBackupRestore()?.subOperation
        if (operationAuthCheck is eOperationAuthorizationCheck)
        {
            eLog.DEBUG(TAG, "[OperationCapture] operation found")
            operation = operationAuthCheck
        }
    }

    fun RestoreInfoCheck()
    {
        eCore.Get().AccountsCtrl().OperationBackupRestore()?.RestoreInfoCheck()
    }
}
