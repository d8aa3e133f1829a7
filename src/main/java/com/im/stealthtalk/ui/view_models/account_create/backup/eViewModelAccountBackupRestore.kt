/*
 * Mirrors the state of an account backup-restore operation into one observable screen state for
 * the restore flow. Init fetches the operation from the core and maps its current state at once.
 * After that, events arriving through OnEvent keep the screen state in step. Events from the
 * restore-info check and from authorization setup add the code-entry and passcode-confirm steps.
 * User input goes to the operation or to its current sub-operation, and the operation is stopped
 * when the view model is cleared.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupRestore
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRestoreInfoCheckRegistrationStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAccountBackupRestore : eViewModel() {

    /**
     * These are the states the UI observes. S_OPEN stays in place until Init or an event maps an
     * operation state onto one of the others.
     */
    enum class eState {
        S_OPEN,
        S_INTRO,
        S_APPROVE_CODE,
        S_AUTH_CHECK,
        S_AUTH_SET,
        S_AUTH_SET_CONFIRM,
        S_RESTORE_INFO_APPROVE_CODE,
        S_PROGRESS,
        S_FAIL,
        S_FAIL_USER_CANCELLED
    }

    /**
     * Assigned only in Init. While it is null, because Init has not run or the core returned
     * nothing, every call below that uses it does nothing.
     */
    private var operation: eOperationAccountBackupRestore? = null

    /**
     * Starts at S_OPEN, so observers have a value before any operation state has been mapped.
     */
    private val stateLiveData = eMutableLiveData(eState.S_OPEN)
    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) = stateLiveData.observe(_owner, _observer)

    //------------------------------------------------------------------------------------------------------------------
    //
    //  BASE
    //
    //------------------------------------------------------------------------------------------------------------------

    override fun onCleared() {
        // Stops the operation fetched in Init when the view model is destroyed. If Init never ran
        // or got null, there is nothing to stop.
        operation?.Stop()
        super.onCleared()
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  OPERATION
    //
    //------------------------------------------------------------------------------------------------------------------

    fun Init() : Boolean {
        // If the core is not initialized, no operation is fetched and false is returned, and the
        // screen state stays at S_OPEN.
        return if (eCore.IsInitialized()) {
            operation = eCore.Get().AccountsCtrl().OperationBackupRestore()
            // Maps the operation's current state right away, so an operation that is already in
            // progress shows at once instead of waiting for the next 13000 event. For example, an
            // operation in S_WAIT_APPROVE_CODE sets S_APPROVE_CODE here.
            OnBackupRestoreStateUpdate()
            // True only when the core produced an operation. The mapping above runs either way and
            // does nothing for null.
            operation != null
        } else false
    }

    /**
     * Acts only while the operation's current sub-operation is an authorization setup, which is
     * then sent back to passcode setup. Otherwise the call does nothing.
     */
    fun DropAuthorizationConfirm() {
        val subOperation = operation?.subOperation
        if (subOperation is eOperationAuthorizationSetup) {
            subOperation.ReturnToPasscodeSetup()
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  USER ACTION
    //
    //------------------------------------------------------------------------------------------------------------------

    fun PhoneNumberApprove(_approveCode: String) {
        // Passes the entered code on unchanged. It is ignored when there is no operation.
        operation?.SMSApproveCodeFromReceived(_approveCode)
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  EXTERNAL EVENT
    //
    //------------------------------------------------------------------------------------------------------------------

    override fun OnEvent(_event: eEvent) {
        // 1901: restore info check state update, 851: authorization setup state update, 13000: backup restore state update
        when (_event.ID()) {
            // Cast() takes its target type from the handler's parameter, so each ID must stay
            // paired with the handler for the event class it carries.
            1901 -> OnRestoreInfoCheckStateUpdate(_event.Cast())
            851 -> OnAuthorizationSetupStateUpdate(_event.Cast())
            // The payload of this event is not read. The handler reads the state again from the
            // held operation.
            13000 -> OnBackupRestoreStateUpdate()
            else -> super.OnEvent(_event)
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  OPERATION EVENT
    //
    //------------------------------------------------------------------------------------------------------------------

    private fun OnAuthorizationSetupStateUpdate(_event: eEventAuthorizationSetupStateUpdate) {
        eLog.DEBUG("eViewModelAccountBackupRestore", "[OnAuthorizationSetupStateUpdate] state/${_event.state}")
        // Only WAIT_PASSCODE_CONFIRM changes the screen. Other authorization-setup states leave
        // the current screen state as it is.
        when (_event.state) {
            eOperationAuthorizationSetup.eState.WAIT_PASSCODE_CONFIRM -> stateLiveData.value = eState.S_AUTH_SET_CONFIRM
            else -> Unit
        }
    }

    private fun OnRestoreInfoCheckStateUpdate(_event: eEventAccountRestoreInfoCheckRegistrationStateUpdate) {
        eLog.DEBUG("eViewModelAccountBackupRestore", "[OnRestoreInfoCheckStateUpdate] state/${_event.state}")
        // Only WAIT_APPROVE_CODE changes the screen, to the restore-info code step. Other states
        // of the check are ignored.
        when (_event.state) {
            eOperationRestoreInfoCheckEmailOnly.eState.WAIT_APPROVE_CODE -> stateLiveData.value = eState.S_RESTORE_INFO_APPROVE_CODE
            else -> Unit
        }
    }

    private fun OnBackupRestoreStateUpdate() {
        eLog.DEBUG("eViewModelAccountBackupRestore", "[OnOperationStateUpdate] state/${operation?.state}")
        // A null operation, or any state not listed, falls through to else and keeps the current
        // screen state.
        when (operation?.state) {
            eOperationAccountBackupRestore.eState.S_ACCOUNT_EXIST_WAIT_USER_ACTION -> stateLiveData.value = eState.S_INTRO
            eOperationAccountBackupRestore.eState.S_WAIT_APPROVE_CODE              -> stateLiveData.value = eState.S_APPROVE_CODE
            eOperationAccountBackupRestore.eState.S_WAIT_AUTH_CHECK                -> stateLiveData.value = eState.S_AUTH_CHECK
            eOperationAccountBackupRestore.eState.S_WAIT_AUTH_SET                  -> stateLiveData.value = eState.S_AUTH_SET
            // S_RESTORE and every failure state listed here map to S_PROGRESS. Only a user
            // cancellation gets its own screen state.
            eOperationAccountBackupRestore.eState.S_RESTORE,
            eOperationAccountBackupRestore.eState.S_FAIL,
            eOperationAccountBackupRestore.eState.S_FAIL_NATIVE_BACKUP_INFO_UNPACK,
            eOperationAccountBackupRestore.eState.S_FAIL_SERVER_START,
            eOperationAccountBackupRestore.eState.S_FAIL_NATIVE_RESTORE_START,
            eOperationAccountBackupRestore.eState.S_FAIL_NATIVE_RESTORE            -> stateLiveData.value = eState.S_PROGRESS
            eOperationAccountBackupRestore.eState.S_FAIL_USER_CANCELLED            -> stateLiveData.value = eState.S_FAIL_USER_CANCELLED
            else -> Unit
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    //  COMPANION
    //
    //------------------------------------------------------------------------------------------------------------------

    companion object
}
