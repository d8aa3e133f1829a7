/*
 * Holds the registration lookups shared by the registration passcode screens.
 * OperationRegistration walks from the core to the current account's create operation and its
 * sub-operation, and OperationSetup goes one level further to the registration's own
 * sub-operation. Each step yields null, not an exception, when a link is absent or of another
 * type.
 */
package com.im.stealthtalk.ui.view_models.account_create.register

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreateRegistration
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupGeneric

/**
 * Passcode entry during registration, bound to the registration's authorization setup sub-operation.
 */
class eViewModelRegistrationAuthorizationSetup : eViewModelAuthorizationSetupGeneric()
{
    override fun OperationCapture()
    {
        // Unlike the check screens, this also assigns null when no setup operation is running.
        operation = OperationSetup()
    }

    companion object
    {
        /**
         * The registration runs as the sub-operation of the current account's create operation.
         */
        fun OperationRegistration(): eOperationAccountCreateRegistration?
        {
            if (!eCore.IsInitialized()) return null
            return eCore.Get().AccountsCtrl().AccountCurrent()?.OperationCreate()?.subOperation as? eOperationAccountCreateRegistration
        }

        fun OperationSetup(): eOperationAuthorizationSetup?
        {
            val operationRegistration = OperationRegistration() ?: return null
            return if (operationRegistration.HasOperation()) operationRegistration.Operation() as? eOperationAuthorizationSetup else null
        }
    }
}
