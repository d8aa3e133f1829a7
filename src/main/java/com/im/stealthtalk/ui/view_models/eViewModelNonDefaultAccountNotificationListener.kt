/*
 * Checks and performs an account switch asked for from another account's notification. Switching
 * counts as possible when the core is not initialized or no call is active.
 */
package com.im.stealthtalk.ui.view_models

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eViewModelNonDefaultAccountNotificationListener : eViewModel() {

    fun SwitchPossible() : Boolean {
        return (!eCore.IsInitialized()) || (!eCore.Get().CallControl().HasCall())
    }

    fun AccountSwitch(guid: String?) {
        eLog.DEBUG(LOG_TAG, "[AccountSwitch] _guid/$guid")
        // A null guid does nothing; otherwise the switch is posted to run once the context can
        // work, not at once.
        guid?.let {
            eUtilsUiThread.PostWhenContextCanWork(Runnable {
                eLog.DEBUG(LOG_TAG, "[AccountSwitch]")
                eCore.Get().AccountsCtrl().SwitchAccount(it)
            })
        }
    }

    companion object {
        private const val LOG_TAG: String = "eViewModelNonDefaultAccountNotificationListener"
    }
}
