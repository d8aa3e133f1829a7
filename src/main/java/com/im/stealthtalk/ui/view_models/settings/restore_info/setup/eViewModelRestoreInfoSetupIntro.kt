/*
 * Drives the intro step of restore-info setup. Init attaches to a running setup operation and
 * publishes whether it allows skipping, which screens observe through ObserveSkipAvailable. Skip
 * can turn off the account-recovery setting and then stops the operation, while Setup reports the
 * intro as complete. Neither call reaches an operation when Init found none.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.setup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.api.controls.settings_control.enums.eAccountSettingsFieldType
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModelWarning
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelRestoreInfoSetupIntro: eViewModelWarning() {

    companion object {
    }


    /**
     * This stays null unless Init finds a running setup operation.
     */
    private var operation: eOperationRestoreInfoSetup? = null
    private val skipAvailableLiveData = eMutableLiveData<Boolean>()


    fun Init() : Boolean {
        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val operation = eCore.Get().AccountControl().Operation()

                if (operation is eOperationRestoreInfoSetup) {
                    this.operation = operation
                    skipAvailableLiveData.value = operation.isSkipAvailable
                }
            }
        }

        return(operation != null)
    }

    fun ObserveSkipAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        skipAvailableLiveData.observe(_owner, _observer)
    }

    fun Skip(_skipRestore: Boolean) {

        if(_skipRestore) {
            // ToggleFieldValue flips the field, so it is called only while useAccountRecovery is
            // true. Calling it unconditionally would switch recovery on when it was already off.
            if(eCore.Get().SettingsControl().settingsAccount.useAccountRecovery) {
                eCore.Get().SettingsControl().settingsAccount.ToggleFieldValue(eAccountSettingsFieldType.USE_ACCOUNT_RECOVERY)
            }
        }

        // The operation is stopped whether or not the setting was changed.
        operation?.Stop()
    }

    fun Setup() {
        operation?.IntroComplete()
    }
}
