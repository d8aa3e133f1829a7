/*
 * Drives the backup-creation screen through four UI states by mirroring the state of an
 * eOperationAccountBackupCreate taken from the accounts controller. Init shows the intro state
 * when restore info is not available; otherwise it fetches the operation and syncs the UI state at
 * once. Event 14000 re-reads the operation state, and event 1507 fetches the operation again once
 * restore info is set. An operation that has not completed is stopped when the view model is
 * cleared.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupCreate
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAccountBackupCreate: eViewModel() {

    sealed class eState {

        object eStateOpen: eState()
        object eStateIntro: eState()
        object eStateProgress: eState()
        object eStateComplete: eState()

    }

    companion object {

    }

    /**
     * The state stays Open until Init or an operation update changes it.
     */
    private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData<eState>(eState.eStateOpen)

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        this.stateLiveData.observe(_owner, _observer)
    }

    private var operation: eOperationAccountBackupCreate? = null

    override fun onCleared() {
        super.onCleared()

        // Only an operation that is still running is stopped. A completed one is left alone.
        if(this.operation != null && !this.operation!!.isCompleted){
            this.operation!!.Stop()
        }
    }

    fun Init() {
        eLog.DEBUG("eViewModelAccountBackupCreate", "[Init]")

        if (!eCore.Get().AccountControl().RestoreInfo().IsAvailable()){
            this.stateLiveData.value = eState.eStateIntro
            return
        }

        val operation = eCore.Get().AccountsCtrl().BackupCreate()
        if (operation != null) {
            this.operation = operation

            this.OnOperationBackupCreateStateUpdate()
        }
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            14000 -> this.OnOperationBackupCreateStateUpdate()
            1507 -> this.OnEventRestoreInfoSet()
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventRestoreInfoSet(){
        eLog.DEBUG("eViewModelAccountBackupCreate", "[OnEventRestoreInfoSet] ")

        // This swaps in the new operation but does not push a UI state; the screen changes only on
        // the next event 14000.
        val operation = eCore.Get().AccountsCtrl().BackupCreate()
        if (operation != null) {
            this.operation = operation
        }
    }

    private fun OnOperationBackupCreateStateUpdate() {
        eLog.DEBUG("eViewModelAccountBackupCreate", "[OnEventOperationBackupCreateStateUpdate] state/" + this.operation?.state)

        // The operation is fetched here if none is held yet. If the controller returns null, the
        // UI state is left as it was.
        if (this.operation == null) {
            val operation = eCore.Get().AccountsCtrl().BackupCreate()
            if (operation != null) {
                this.operation = operation
            }
            else {
                return
            }
        }

        // Only S_START_NATIVE and S_COMPLETE change the UI state. Any other operation state keeps
        // the current one.
        when (this.operation!!.state) {
            eOperationAccountBackupCreate.eState.S_START_NATIVE -> this.stateLiveData.value = eState.eStateProgress
            eOperationAccountBackupCreate.eState.S_COMPLETE -> this.stateLiveData.value = eState.eStateComplete

            else -> {}
        }
    }

}
