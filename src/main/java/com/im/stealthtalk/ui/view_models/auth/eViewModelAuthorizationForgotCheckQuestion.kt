/*
 * Fills the inherited question-check view model from the forgot-authorization flow. If every check
 * passes, the inner restore-info check becomes the shared operation, and its stored question and
 * answer are pushed into the view. Otherwise nothing is assigned.
 */
package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionCheckGeneric

class eViewModelAuthorizationForgotCheckQuestion : eViewModelRestoreInfoQuestionCheckGeneric()
{
	private val TAG = "eViewModelAuthorizationForgotCheckQuestion"
	
	override fun OperationCapture()
	{
		eLog.DEBUG(TAG, "[OperationCapture]")
		
		if (eCore.IsInitialized() && eCore.Get().AuthControl().HasOperation())
		{
			val operationAnonym: eOperation? = eCore.Get().AuthControl().Operation()
			if (operationAnonym is eOperationAuthorizationForgot)
			{
				val operationForgot: eOperationAuthorizationForgot = operationAnonym
				if (operationForgot.HasOperation())
				{
					eLog.DEBUG(TAG, "[OperationCapture] operation exist")
					
					val operationAnonymRestoreInfo: eOperation? = operationForgot.Operation()
					// Unlike the checks above, this cast is unguarded: an inner operation of
					// another type, or null, throws.
					operation = operationAnonymRestoreInfo as eOperationRestoreInfoCheck
					
					Question(operation?.Question())
					Answer(operation?.Answer())
				}
			}
		}
	}
}
