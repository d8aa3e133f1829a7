/*
 * Supplies the generic setup view model with its operation. It starts a new setup when the auth
 * control holds none, and otherwise adopts the current one.
 */
package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupGeneric

open class eViewModelAuthorizationSetupSetup : eViewModelAuthorizationSetupGeneric()
{
	private val TAG = "eViewModelAuthorizationSetupSetup"
	
	override fun OperationCapture()
	{
		if (eCore.IsInitialized())
		{
			if (eCore.Get().AuthControl().HasOperation() == false)
			{
				if (eCore.Get().AuthControl().SetupStart())
				{
					val operationAnonym: eOperation? = eCore.Get().AuthControl().Operation()
					operation = operationAnonym as eOperationAuthorizationSetup
				}
			}
			else
			{
				val operationAnonym: eOperation? = eCore.Get().AuthControl().Operation()
				// A running operation of another type is left alone, and the inherited operation
				// is not assigned.
				if (operationAnonym is eOperationAuthorizationSetup)
				{
					operation = operationAnonym
				}
			}
		}
	}
}
