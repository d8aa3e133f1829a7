/*
 * Binds the shared passcode check screen to registration through the registration operation that
 * eViewModelRegistrationAuthorizationSetup finds under the current account's create operation.
 * RestoreInfoCheck forwards to that same operation.
 */
package com.im.stealthtalk.ui.view_models.account_create.register

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationAuthorizationSetup.Companion.OperationRegistration
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationCheckGeneric

/**
 * Passcode check of an existing account during registration, bound to the registration's
 * authorization check sub-operation.
 */
class eViewModelRegistrationAuthorizationCheck : eViewModelAuthorizationCheckGeneric()
{
    companion object
    {
        private const val TAG = "eViewModelRegistrationAuthorizationCheck"
    }

    override fun OperationCapture()
    {
        // Returns without change when the core is not initialized or the current account's create
        // operation holds no registration.
        val operationRegistration = OperationRegistration() ?: return
        if (operationRegistration.HasOperation())
        {
            val operationAuthCheck = operationRegistration.Operation()
            // Only a check sub-operation is taken here; the same registration's setup
            // sub-operation is read by the setup screens through OperationSetup.
            if (operationAuthCheck is eOperationAuthorizationCheck)
            {
                eLog.DEBUG(TAG, "[OperationCapture] operation found")
                operation = operationAuthCheck
            }
        }
    }

    fun RestoreInfoCheck()
    {
        // Does nothing when no registration operation is found.
        OperationRegistration()?.RestoreInfoCheck()
    }
}
