/*
 * Base view model for a backup progress screen. It exposes the current account's name and phone
 * number, a progress value that starts at 0 and an error text that starts at null. Init fills only
 * the account fields. Progress and error are protected, so any change to them comes from a
 * subclass.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

open class eViewModelBackupProgress : eViewModel() {

    private val accountNameLiveData = eMutableLiveData<String?>(null)
    fun ObserveAccountName(_owner: LifecycleOwner, _observer: Observer<String?>) = accountNameLiveData.observe(_owner, _observer)

    private val accountPhoneNumberLiveData = eMutableLiveData<String?>(null)
    fun ObservePhoneNumber(_owner: LifecycleOwner, _observer: Observer<String?>) = accountPhoneNumberLiveData.observe(_owner, _observer)

    /**
     * Protected so subclasses can update it; starts at 0.
     */
    protected val progressLiveData = eMutableLiveData<Int>(0)
    fun ObserveProgress(_owner: LifecycleOwner, _observer: Observer<Int>) = progressLiveData.observe(_owner, _observer)

    /**
     * Starts as null and is never set in this class, so any error text comes from a subclass.
     */
    protected val errorLiveData = eMutableLiveData<String?>(null)
    fun ObserveError(_owner: LifecycleOwner, _observer: Observer<String?>) = errorLiveData.observe(_owner, _observer)

    //------------------------------------------------------------------------------------------------------------------
    //
    //  BASE
    //
    //------------------------------------------------------------------------------------------------------------------

    open fun Init() {
        // The account is read once. Later changes show only if Init runs again.
        val account = eCore.Get().AccountsCtrl().AccountCurrent()
        // With no current account, name and phone number stay null.
        if (account != null) {
            accountNameLiveData.value = account.FullName()
            accountPhoneNumberLiveData.value = account.phoneNumber
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  COMPANION
    //
    //------------------------------------------------------------------------------------------------------------------

    companion object
}
