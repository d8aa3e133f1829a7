/*
 * Adds a partner to the active call and reports when the call stops. OnPartnerToAddSelected turns
 * an address book uid into a record and passes its UidTRI to the call control. OnCallStateUpdate
 * runs the base handling first and then publishes whether the new state is STOPPED.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.call_control.enums.eCallState
import com.im.stealthtalk.api.controls.call_control.enums.eCallUserAttachResult
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.call.eEventCallStateUpdate
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelCallActiveAttach : eViewModelCall() {

    // CALL STOPPED
    private val callStoppedLiveData = eMutableLiveData<Boolean>(false)
    fun ObserveCallStopped(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        callStoppedLiveData.observe(_owner, _observer)
    }

    // USER ATTACH
    fun OnPartnerToAddSelected(uidForAdd: Int) : eCallUserAttachResult {
        val partnerUserForAdd: eABRecord? = eCore.Get().AddressBookControl().Records().FindByUid(uidForAdd)
        // An unknown uid yields FAIL_OTHER without calling the call control.
        return if(partnerUserForAdd != null){
            eCore.Get().CallControl().CallActiveAttachUser(partnerUserForAdd.UidTRI())
        } else{
            eCallUserAttachResult.FAIL_OTHER
        }
    }

    override fun OnCallStateUpdate(_event: eEventCallStateUpdate) {
        super.OnCallStateUpdate(_event)
        // Set on every state update, so the flag goes back to false if a later state is not
        // STOPPED.
        callStoppedLiveData.value = _event.callState == eCallState.STOPPED
    }

}
