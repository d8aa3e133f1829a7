/*
 * Binds the shared passcode confirmation screen to the auth control's running operation, but only
 * when that operation is a setup.
 */
package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupConfirmGeneric

/**
 * Passcode confirmation of the setup operation the auth control is running.
 */
class eViewModelAuthorizationSetupConfirm : eViewModelAuthorizationSetupConfirmGeneric()
{
	override fun OperationCapture()
	{
		// If the core is not initialized, no operation is running, or the running one is of
		// another type, operation stays unchanged.
		if (eCore.IsInitialized() && eCore.Get().AuthControl().HasOperation())
		{
			val operationAnonym = eCore.Get().AuthControl().Operation()
			if (operationAnonym is eOperationAuthorizationSetup)
			{
				operation = operationAnonym
			}
		}
	}
}
