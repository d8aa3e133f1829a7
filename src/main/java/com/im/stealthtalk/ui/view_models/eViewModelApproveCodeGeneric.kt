/*
 * Base view model for entering an approve code: a subclass implements Init and ApproveCodeApply,
 * and reports progress through State and ApproveCodeCurrentUpdate. The UI subscribes with the two
 * Observe methods, then submits a code through ApproveCodeCheck. Each outcome is one eState value;
 * only the two result types carry extra data.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethodInfo
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelApproveCodeGeneric : eViewModel()
{
	abstract fun Init() : Boolean

	fun ObserveState(_owner : LifecycleOwner, _observer : Observer<eState>) { stateLiveData.observe(_owner, _observer) }
	fun ObserveApproveCodeMethod(_owner : LifecycleOwner, _observer : Observer<eApproveCodeMethodInfo>) { approveCodeCurrentMethodLiveData.observe(_owner, _observer) }
	/**
	 * The code goes to the subclass first, and eWaitResult is published only after
	 * ApproveCodeApply has returned.
	 */
	fun ApproveCodeCheck(_approveCode : String)
	{
		ApproveCodeApply(_approveCode)
		State(eState.eWaitResult)
	}

	protected abstract fun ApproveCodeApply(approveCode : String)
	protected fun State(_state : eState) { stateLiveData.setValue(_state) }
	protected fun ApproveCodeCurrentUpdate(_method : eApproveCodeMethodInfo)
	{
		approveCodeMethodCurrent = _method
		approveCodeCurrentMethodLiveData.setValue(_method)
	}

	/**
	 * Starts as eInvalid until a subclass calls ApproveCodeCurrentUpdate, which keeps it equal to
	 * the last value pushed to the observers.
	 */
	protected var approveCodeMethodCurrent : eApproveCodeMethodInfo = eApproveCodeMethodInfo.eInvalid
		private set
	private val stateLiveData = eMutableLiveData<eState>()
	private val approveCodeCurrentMethodLiveData = eMutableLiveData<eApproveCodeMethodInfo>()

	sealed class eState
	{
		object eWaitResult : eState()
		object eFailWrongAttempt : eState()
		data class eFailBlockByBruteForce(val nextTryAvailableDT : Long) : eState()
		data class eFailCodeExpiredAndResent(val method : eApproveCodeMethod, val actionParam : String?, val actionId : Long) : eState()
		object eFailServiceUnavailable : eState()
		object eFailMFARejected : eState()
	}
}
