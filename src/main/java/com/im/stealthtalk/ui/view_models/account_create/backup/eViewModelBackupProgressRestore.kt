/*
 * Shows progress and errors for a backup restore, using the restore operation held by the accounts
 * controller. Init runs both handlers once right after fetching it. That way a restore that is
 * already running or has failed shows up without waiting for the next event. Later state and
 * progress events refresh the same live data. Failure states become error text, and all other
 * states are ignored.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupRestore
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent

class eViewModelBackupProgressRestore: eViewModelBackupProgress() {
	
	//PROPERTIES =====================================================================================
	companion object {
		private const val LOG_TAG = "eViewModelBackupProgressRestore"
	}
	
	private var operation: eOperationAccountBackupRestore? = null
	
	//INIT ===========================================================================================
	override fun Init() {
		super.Init()
		eLog.DEBUG(LOG_TAG, "[Init]")
		operation = eCore.Get().AccountsCtrl().OperationBackupRestore()
		//Recheck for instances.
		OnStateUpdate()
		OnProgressUpdate()
	}
	
	//EVENTS =========================================================================================
	override fun OnEvent(_event: eEvent) {
		when(_event.ID()) {
			13000 -> OnStateUpdate()
			14001 -> OnProgressUpdate()
			else -> super.OnEvent(_event)
		}
	}
	
	//OPERATION ======================================================================================
	private fun OnStateUpdate() {
		eLog.DEBUG(LOG_TAG, "[OnStateUpdate] state/"+this.operation?.state)
		when(this.operation?.state) {
			eOperationAccountBackupRestore.eState.S_FAIL_NATIVE_BACKUP_INFO_UNPACK -> {
				// Matching a failure state means the operation was non-null when its state was
				// read, which is what the !! here relies on.
				errorLiveData.value = this.operation!!.backupInfoUnpackResult.Lcz()
			}
			eOperationAccountBackupRestore.eState.S_FAIL_SERVER_START -> {
				errorLiveData.value = this.operation!!.serverStartResult.Lcz()
			}
			eOperationAccountBackupRestore.eState.S_FAIL_NATIVE_RESTORE_START -> {
				// This failure has no result object, so a fixed localized string is shown instead.
				errorLiveData.value = eLocalizationControl.Get("account_backup_restore_fail_restore_api_start")
			}
			eOperationAccountBackupRestore.eState.S_FAIL_NATIVE_RESTORE -> {
				errorLiveData.value = this.operation!!.backupRestoreResult.Lcz()
			}
			else -> {}
		}
	}
	
	private fun OnProgressUpdate() {
		eLog.DEBUG(LOG_TAG, "[OnProgressUpdate] progress/"+this.operation?.progress)
		// A null operation or null progress leaves the current progress value unchanged.
		operation?.progress?.let {
			progressLiveData.value = it.ToProgress()
		}
	}
}
