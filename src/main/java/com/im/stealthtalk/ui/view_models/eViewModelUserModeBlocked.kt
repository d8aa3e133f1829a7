/*
 * Publishes the account count for the blocked user mode screen and lets the user start creating a
 * new account. The count starts at INVALID_ID and is replaced in Init only when the core is
 * initialized.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

/**
 * View model for the blocked user mode
 */
class eViewModelUserModeBlocked : eViewModel() {

    private val accountsCountLiveData = eMutableLiveData(with(eExtensionsInt) { Int.INVALID_ID })
    fun ObserveAccountsCount(_owner: LifecycleOwner, observer: Observer<Int>){
        accountsCountLiveData.observe(_owner, observer)
    }

    /**
     * Init
     */
    fun Init() {
        eLog.DEBUG(LOG_TAG, "[Init]")
        if (eCore.IsInitialized()) {
            // The count is read once here; this class does not refresh it later, not even after
            // RegisterNewAccount.
            accountsCountLiveData.value = eCore.Get().AccountsCtrl().Accounts().size
        }
    }

    /**
     * Register new account
     */
    fun RegisterNewAccount() {
        // Hands account creation to the accounts control; nothing is published from here.
        eCore.Get().AccountsCtrl().CreateNewAccount()
    }

    companion object {
        private const val LOG_TAG: String = "eViewModelUserModeBlocked"
    }
}
