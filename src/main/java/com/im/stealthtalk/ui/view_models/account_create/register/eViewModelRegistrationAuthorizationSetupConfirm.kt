/*
 * Binds the shared passcode confirmation screen to the same registration setup operation that
 * eViewModelRegistrationAuthorizationSetup uses, so entry and confirmation work on one operation.
 */
package com.im.stealthtalk.ui.view_models.account_create.register

import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupConfirmGeneric

/**
 * Passcode confirmation during registration.
 */
class eViewModelRegistrationAuthorizationSetupConfirm : eViewModelAuthorizationSetupConfirmGeneric()
{
    override fun OperationCapture()
    {
        operation = eViewModelRegistrationAuthorizationSetup.OperationSetup()
    }
}
