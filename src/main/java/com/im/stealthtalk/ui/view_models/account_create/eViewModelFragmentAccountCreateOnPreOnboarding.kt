/*
 * Publishes a single link to the fragment, taken from the current account's create operation. Init
 * must be called to fill it. It sets the first entry of the link list only when the core is
 * initialized, a current account and its create operation exist, and the list is non-empty.
 * Otherwise observers receive nothing.
 */
package com.im.stealthtalk.ui.view_models.account_create

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentAccountCreateOnPreOnboarding:eViewModel() {

    private val linkLiveData = eMutableLiveData<String>()

    fun ObserveLink(_owner: LifecycleOwner, _observer: Observer<String>){
        linkLiveData.observe(_owner, _observer)
    }

    fun Init() {
        if(eCore.IsInitialized()){
            eCore.Get().AccountsCtrl().AccountCurrent()?.let {account->
                account.OperationCreate()?.let {opCreate->

                    opCreate.adCompanyLinks?.let {linkList->
                        if(linkList.isNotEmpty()){
                            // only the first link is used
                            linkLiveData.value = linkList[0]
                        }
                    }
                }
            }
        }
    }
}
