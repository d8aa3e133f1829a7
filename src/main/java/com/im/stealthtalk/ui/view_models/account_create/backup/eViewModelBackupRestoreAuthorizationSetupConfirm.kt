/*
 * Binds the shared passcode confirmation screen to a backup restore, taking the restore
 * operation's current sub-operation only when it is an authorization setup.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupConfirmGeneric

/**
 * Passcode confirmation bound to the auth setup sub-operation of a backup restore.
 */
class eViewModelBackupRestoreAuthorizationSetupConfirm : eViewModelAuthorizationSetupConfirmGeneric()
{
    override fun OperationCapture()
    {
        val operationAuthSetup = eCore.Get().AccountsCtrl().OperationBackupRestore()?.subOperation
        // With no restore running, or with a sub-operation of another type, operation keeps its
        // earlier value.
        if (operationAuthSetup is eOperationAuthorizationSetup)
        {
            operation = operationAuthSetup
        }
    }
}
