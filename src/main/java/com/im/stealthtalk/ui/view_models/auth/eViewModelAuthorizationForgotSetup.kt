package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupGeneric

/**
 * New passcode entry of the forgot flow: the setup operation nested in the running forgot operation.
 */
class eViewModelAuthorizationForgotSetup : eViewModelAuthorizationSetupGeneric()
{
	override fun OperationCapture()
	{
		operation = OperationForgotSetup()
	}

	companion object
	{
		/**
		 * The setup operation held by the auth control's forgot operation, or null.
		 */
		fun OperationForgotSetup(): eOperationAuthorizationSetup?
		{
			if (!eCore.IsInitialized() || !eCore.Get().AuthControl().HasOperation()) return null
			val operationForgot = eCore.Get().AuthControl().Operation() as? eOperationAuthorizationForgot ?: return null
			return if (operationForgot.HasOperation()) operationForgot.Operation() as? eOperationAuthorizationSetup else null
		}
	}
}
