/*
 * Follows the current account's backup-creation operation and turns its state and progress changes
 * into live data for the UI. Init fetches the operation once. After that, OnEvent sends two event
 * IDs to the state and progress handlers, which read the stored operation. If Init has not run,
 * the operation is null and both handlers publish nothing.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupCreate
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

import java.io.File

class eViewModelBackupProgressCreate: eViewModelBackupProgress() {
	
	//PROPERTIES =====================================================================================
	companion object {
		private const val LOG_TAG = "eViewModelBackupProgressCreate"
	}
	
	/**
	 * Stays null before Init, and also when there is no current account; every read uses safe
	 * calls, so a null operation produces no updates.
	 */
	private var operation: eOperationAccountBackupCreate? = null
	
	/**
	 * Starts null and is set only once a completed backup file is found on disk.
	 */
	private val backupFileLiveData = eMutableLiveData<File>(null)
	fun ObserveBackupFile(_owner: LifecycleOwner, _observer: Observer<File>) {
		backupFileLiveData.observe(_owner, _observer)
	}
	
	//INIT ===========================================================================================
	override fun Init() {
		super.Init()
		eLog.DEBUG(LOG_TAG, "[Init]")
		val account = eCore.Get().AccountsCtrl().AccountCurrent()
		operation = account?.OperationBackupCreate()
	}
	
	//EVENTS =========================================================================================
	override fun OnEvent(_event: eEvent) {
		// Any other ID goes to the base class handler.
		when(_event.ID()) {
			14000 -> OnStateUpdate()
			14001 -> OnProgressUpdate()
			else -> super.OnEvent(_event)
		}
	}
	
	//OPERATION ======================================================================================
	private fun OnStateUpdate() {
		eLog.DEBUG(LOG_TAG, "[OnStateUpdate] state/"+this.operation?.state)
		// A null operation gives a null state, which lands in the empty else branch.
		when(this.operation?.state) {
			eOperationAccountBackupCreate.eState.S_COMPLETE -> {
				operation?.backupPath?.let {
					val file = File(it)
					// Observers never receive a missing file; if the path does not exist,
					// completion is simply not reported.
					if(file.exists())
						backupFileLiveData.value = file
				}
			}
			eOperationAccountBackupCreate.eState.S_FAIL_SERVER_CREATE -> {
				// Each failure state publishes the localized text of its own result object.
				errorLiveData.value = this.operation?.serverStartResult?.Lcz()
			}
			eOperationAccountBackupCreate.eState.S_FAIL_API_CREATE -> {
				errorLiveData.value = this.operation?.apiCompleteResult?.Lcz()
			}
			eOperationAccountBackupCreate.eState.S_FAIL_SERVER_COMPLETE -> {
				errorLiveData.value = this.operation?.serverCompleteResult?.Lcz()
			}
			else -> {}
		}
	}
	
	private fun OnProgressUpdate() {
		eLog.DEBUG(LOG_TAG, "[OnProgressUpdate] "+this.operation?.progress)
		// Progress is pushed only when it is non-null, after conversion through ToProgress.
		operation?.progress?.let {
			progressLiveData.value = it.ToProgress()
		}
	}
}
