/*
 * Adds a link LiveData to the base view model and, when the view model is cleared, asks
 * BillingControl to clean ad-company data before the base cleanup runs.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAdCampaign : eViewModel() {

    companion object

    private val linkLiveData = eMutableLiveData<String>(null)

    fun ObserveLink(_owner: LifecycleOwner, _observer: Observer<String>) {
        linkLiveData.observe(_owner, _observer)
    }

    fun Init(): Boolean {
        return false
    }

    override fun onCleared() {
        eCore.Get().BillingControl().AdCompanyClean()
        super.onCleared()
    }
}
