/*
 * Init copies the current account's user mode into the inherited userModeLiveData, and does
 * nothing when the core isn't initialized.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel

class eViewModelFragmentSettingsBilling: eViewModel() {
    companion object

    fun Init() {
        if(!eCore.IsInitialized())
            return
        val account = eCore.Get().AccountsCtrl().AccountCurrent()
        userModeLiveData.value = account?.userMode
    }
}
