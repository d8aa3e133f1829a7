/*
 * Binds the shared passcode confirmation to the setup operation nested in the forgot operation,
 * using the forgot entry screen's lookup.
 */
package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.ui.view_models.auth.generic.eViewModelAuthorizationSetupConfirmGeneric

/**
 * New passcode confirmation of the forgot flow.
 */
class eViewModelAuthorizationForgotSetupConfirm : eViewModelAuthorizationSetupConfirmGeneric()
{
	override fun OperationCapture()
	{
		operation = eViewModelAuthorizationForgotSetup.OperationForgotSetup()
	}
}
