/*
 * Turns the intro's two actions into a create-flow state. The primary action moves the screen to
 * restore-info setup. The secondary action moves it to backup creation and starts a backup through
 * the accounts control.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelBackupIntroCreate : eViewModelBackupIntro() {

    enum class eState {
        S_RESTORE_INFO_SETUP,
        S_BACKUP_CREATE
    }

    /**
     * Created without an initial value, unlike the intro's fields. Only the two actions below
     * assign it.
     */
    private val stateLiveData = eMutableLiveData<eState>()
    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) = stateLiveData.observe(_owner, _observer)

    //------------------------------------------------------------------------------------------------------------------
    //
    //  BASE
    //
    //------------------------------------------------------------------------------------------------------------------

    override fun OnActionPrimarySelected() {
        // Only changes the screen state. Nothing is started in the accounts control.
        stateLiveData.value = eState.S_RESTORE_INFO_SETUP
    }

    override fun OnActionSecondarySelected() {
        // Sets the screen state first, then starts the backup, so observers are switched to backup
        // creation by the time BackupCreate is called.
        stateLiveData.value = eState.S_BACKUP_CREATE
        eCore.Get().AccountsCtrl().BackupCreate()
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  COMPANION
    //
    //------------------------------------------------------------------------------------------------------------------

    companion object
}
