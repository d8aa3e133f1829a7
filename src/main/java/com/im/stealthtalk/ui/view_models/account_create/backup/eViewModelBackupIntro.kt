/*
 * Gives a backup intro screen the current account's full name and phone number, read once from the
 * core in Init. It also declares primary and secondary action hooks that do nothing here;
 * subclasses override them.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

open class eViewModelBackupIntro : eViewModel() {

    /**
     * Starts as null and stays null when there is no current account.
     */
    private val accountNameLiveData = eMutableLiveData<String?>(null)
    fun ObserveAccountName(_owner: LifecycleOwner, _observer: Observer<String?>) = accountNameLiveData.observe(_owner, _observer)

    private val accountPhoneNumberLiveData = eMutableLiveData<String?>(null)
    fun ObservePhoneNumber(_owner: LifecycleOwner, _observer: Observer<String?>) = accountPhoneNumberLiveData.observe(_owner, _observer)

    //------------------------------------------------------------------------------------------------------------------
    //
    //  BASE
    //
    //------------------------------------------------------------------------------------------------------------------

    open fun Init() {
        // Read once. Later changes to the account reach observers only if Init is called again.
        val account = eCore.Get().AccountsCtrl().AccountCurrent()
        // With no current account, both values keep their initial null.
        if (account != null) {
            accountNameLiveData.value = account.FullName()
            accountPhoneNumberLiveData.value = account.phoneNumber
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  USER ACTION
    //
    //------------------------------------------------------------------------------------------------------------------

    open fun OnActionPrimarySelected() = Unit
    /**
     * Both action hooks do nothing in this class. The create-flow subclass overrides them to
     * change its state and start a backup.
     */
    open fun OnActionSecondarySelected() = Unit

    //------------------------------------------------------------------------------------------------------------------
    //
    //  COMPANION
    //
    //------------------------------------------------------------------------------------------------------------------

    companion object
}
