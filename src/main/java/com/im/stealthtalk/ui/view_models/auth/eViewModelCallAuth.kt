/*
 * Turns authorization events into one LiveData signal for call screens. It holds -1 until any of
 * events 801 to 804 arrives, then is set to 1; other events go to eViewModelCall.
 */
package com.im.stealthtalk.ui.view_models.auth

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelCallAuth : eViewModelCall()
{
	private val authorizationChangedLiveData = eMutableLiveData<Int?>(eViewModelCallAuth.Companion.AUTH_DEFAULT_VALUE)
	
	override fun OnEvent(_event: eEvent)
	{
		when (_event.ID())
		{
			801, 802, 803, 804 ->
			{
				OnAuthChange()
			}
			
			else ->
			{
				super.OnEvent(_event)
			}
		}
	}
	
	private fun OnAuthChange()
	{
		authorizationChangedLiveData.setValue(1)
	}
	
	fun AuthorizationChangedLiveData(): eMutableLiveData<Int?>
	{
		return authorizationChangedLiveData
	}
	
	companion object
	{
		const val AUTH_DEFAULT_VALUE = -1
	}
}
