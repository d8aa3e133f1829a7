/*
 * Runs the approve-code step of the forgot-authorization flow. Init finds the restore-info check
 * operation inside the forgot operation held by the auth control and shows its masked email as the
 * current code method. Entered codes go straight to that operation. Results come back as events,
 * and only wrong-attempt and brute-force states become screen states.
 */
package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoCheck
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelApproveCodeGeneric

class eViewModelAuthorizationForgotCheckApproveCode : eViewModelApproveCodeGeneric()
{
	/**
	 * Set only by Init, so ApproveCodeApply and the brute-force branch need Init to have returned
	 * true first, or reading it throws.
	 */
	private lateinit var operation: eOperationRestoreInfoCheck
	
	override fun Init(): Boolean
	{
		if (eCore.IsInitialized() && eCore.Get().AuthControl().HasOperation())
		{
			val operationAnonym: eOperation? = eCore.Get().AuthControl().Operation()
			
			if (operationAnonym is eOperationAuthorizationForgot)
			{
				val operationForgot: eOperationAuthorizationForgot = operationAnonym
				
				if (operationForgot.HasOperation())
				{
					val operationAnonymRestoreInfo: eOperation? = operationForgot.Operation()
					// This cast is not guarded: an inner operation of another type, or null,
					// throws here instead of making Init return false.
					operation = operationAnonymRestoreInfo as eOperationRestoreInfoCheck
					
					ApproveCodeCurrentUpdate(eApproveCodeMethodInfo.eEmail(operation.EmailMasked()))
				}
			}
		}
		
		return this::operation.isInitialized
	}
	
	override fun ApproveCodeApply(_approveCode: String)
	{
		operation.ApproveCodeCheck(_approveCode)
	}
	
	override fun OnEvent(_event: eEvent)
	{
		when (_event.ID())
		{
			1551 ->
				
				OnRestoreInfoCheckStateUpdate(_event.Cast())
			
			else -> super.OnEvent(_event)
		}
	}
	
	private fun OnRestoreInfoCheckStateUpdate(_event: eEventAccountRestoreInfoCheckStateUpdate)
	{
		when (_event.state)
		{
			eOperationRestoreInfoCheck.eState.FAIL_APPROVE_CODE_ATTEMPT ->
				
				State(eState.eFailWrongAttempt)
			
			eOperationRestoreInfoCheck.eState.FAIL_APPROVE_CODE_BRUTE_FORCE ->
			{
				// The next-try time is read from the operation when the event arrives, not from
				// the event.
				val dtNextTry: Long = operation.NextTryAvailableDT()
				
				State(eState.eFailBlockByBruteForce(dtNextTry))
			}
			
			else ->
			{
			}
		}
	}
}
