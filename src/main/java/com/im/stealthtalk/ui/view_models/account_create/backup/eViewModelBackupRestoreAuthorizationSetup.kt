/*
 * Supplies the authorization-setup view model used during backup restore with its operation.
 * OperationCapture looks up the core's backup restore operation and adopts its sub-operation only
 * if it is an eOperationAuthorizationSetup.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupGeneric

open class eViewModelBackupRestoreAuthorizationSetup : eViewModelAuthorizationSetupGeneric()
{
    //
    //region types
    companion object
    {
        private const val TAG = "eViewModelBackupRestoreAuthorizationSetup"
    }
    //endregion types

    //
    //region data access helpers
    override fun OperationCapture()
    {
        val operationBackupRestore = eCore.Get().AccountsCtrl().OperationBackupRestore()
        // If there is no restore operation, no sub-operation, or a sub-operation of another type,
        // the inherited operation is left unchanged.
        if (operationBackupRestore == null || operationBackupRestore.subOperation == null) return

        val operationAuthSetup = operationBackupRestore.subOperation
        if (operationAuthSetup is eOperationAuthorizationSetup)
        {
            eLog.DEBUG(TAG, "[OperationCapture] operation found")
            operation = operationAuthSetup
        }
    }
    //endregion data access helpers
}
