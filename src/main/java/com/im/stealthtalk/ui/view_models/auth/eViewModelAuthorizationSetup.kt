/*
 * Owns the authorization setup operation for a screen. Init reuses the auth control's running
 * operation or starts a new setup. The view then observes coarse states derived from setup state
 * events. Cancel and ReturnToPasscodeSetup forward to the operation and do nothing if Init never
 * got one.
 */
package com.im.stealthtalk.ui.view_models.auth

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAuthorizationSetup : eViewModel()
{
	private var operation: eOperationAuthorizationSetup? = null
	/**
	 * Written only from setup state events, and ObserveState is the only access, so the view can
	 * read it but not set it.
	 */
	private val stateLiveData: eMutableLiveData<eState?> = eMutableLiveData()
	
	private val TAG = "eViewModelAuthorizationSetup"
	
	fun Init(): Boolean
	{
		if (eCore.IsInitialized())
		{
			if (eCore.Get().AuthControl().HasOperation() == false)
			{
				if (eCore.Get().AuthControl().SetupStart())
				{
					val operationAnonym: eOperation? = eCore.Get().AuthControl().Operation()
					// Reached only after SetupStart reports true; if it reports false, operation
					// stays null and Init returns false.
					operation = operationAnonym as eOperationAuthorizationSetup
				}
			}
			else
			{
				val operationAnonym: eOperation? = eCore.Get().AuthControl().Operation()
				// A running operation is assumed to be a setup; any other operation type makes
				// this cast throw.
				operation = operationAnonym as eOperationAuthorizationSetup
			}
		}
		
		return operation != null
	}
	
	fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState?>)
	{
		stateLiveData.observe(_owner, _observer)
	}
	
	fun Cancel()
	{
		if (operation != null)
		{
			operation!!.Stop()
		}
	}
	
	fun ReturnToPasscodeSetup()
	{
		if (operation != null)
		{
			operation!!.ReturnToPasscodeSetup()
		}
	}
	
	override fun OnEvent(_event: eEvent)
	{
		when (_event.ID())
		{
			851 ->
				
				OnEventAuthorizationSetupStateUpdate(_event.Cast())
			
			else -> super.OnEvent(_event)
		}
	}
	
	private fun OnEventAuthorizationSetupStateUpdate(_event: eEventAuthorizationSetupStateUpdate)
	{
		// Passcode states map to the screen's authorization states; any other setup state leaves
		// the last published value unchanged.
		when (_event.state)
		{
			eOperationAuthorizationSetup.eState.WAIT_PASSCODE ->
				
				stateLiveData.setValue(eState.WAIT_AUTHORIZATION_SETUP)
			
			eOperationAuthorizationSetup.eState.WAIT_PASSCODE_CONFIRM ->
				
				stateLiveData.setValue(eState.WAIT_AUTHORIZATION_CONFIRM)
			
			eOperationAuthorizationSetup.eState.FAIL ->
				
				stateLiveData.setValue(eState.FAIL)
			
			eOperationAuthorizationSetup.eState.COMPLETE ->
				
				stateLiveData.setValue(eState.COMPLETE)
			
			else ->
			{
			}
		}
	}
	
	enum class eState
	{
		WAIT_AUTHORIZATION_SETUP, WAIT_AUTHORIZATION_CONFIRM, COMPLETE, FAIL
	}
}
