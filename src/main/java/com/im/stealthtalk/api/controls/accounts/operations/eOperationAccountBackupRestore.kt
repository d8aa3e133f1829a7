/*
 * Restores an account from a user-chosen backup. It copies the Uri's content into a cache folder
 * on an IO coroutine, then asks the native core to start the restore with that file path. After
 * that it follows the native state machine through JNI events. OnJNIEventHandle routes each event:
 * the start result fills in the approve-code options, progress and resend acks update fields, and
 * state updates (on the UI thread) map native states onto the local eState. State() is the only
 * place the local state changes; it broadcasts each change and runs entry actions. Child
 * operations (restore info check, passcode setup or check) report back through the eOperationOwner
 * callbacks, and JNI events this class does not handle are forwarded to the current child.
 */
package com.im.stealthtalk.api.controls.accounts.operations

import android.net.Uri

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRestoreMetadataResult
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRestoreNativeState
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRestoreProgressStatus
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRestoreResult
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRestoreServerStartResult
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eApproveCodeCheckResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.lobby_control.enums.eRegistrationResendApproveCodeResult
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventOperationAccountBackupCreateProgressUpdate
import com.im.stealthtalk.events.account.eEventOperationAccountBackupRestoreStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventApproveCodeFromSMS
import com.im.stealthtalk.events.lobby.eEventRegistrationApproveCodeResendResult
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreOverwriteAccount
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreProgress
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStart
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStartResult
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStateUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStop
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.lobby.eJNIEventApproveCodeResend
import com.im.stealthtalk.jni.events.lobby.eJNIEventApproveCodeResendAck
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegisterApproveCode
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class eOperationAccountBackupRestore(_owner: eOperationOwner, private val backupUri: Uri) : eOperation(_owner),
    eOperationOwner {

    companion object {
        private const val OPERATION_TAG = "eOperationAccountBackupRestore"
    }

    /**
     * Kotlin enums compare by declaration order, and OnJNIEventStateUpdate tests
     * stateBeforeConnectionLost with <= against S_WAIT_APPROVE_CODE and S_RESTORE, so reordering
     * these entries changes which replayed native states are acted on.
     */
    enum class eState {
        S_OPEN,
        S_COPY_BACKUP_FILE,
        S_NATIVE_OPERATION_START,
        S_CONNECTION_WAIT,
        S_ACCOUNT_EXIST_WAIT_USER_ACTION,
        S_WAIT_APPROVE_CODE,
        S_WAIT_APPROVE_CODE_ACK,
        S_WAIT_AUTH_CHECK,
        S_WAIT_AUTH_SET,
        S_RESTORE,
        S_COMPLETE,
        S_FAIL,
        S_FAIL_NATIVE_BACKUP_INFO_UNPACK,
        S_FAIL_SERVER_START,
        S_FAIL_APPROVE_CODE_CHECK,
        S_FAIL_APPROVE_CODE_RESEND,
        S_FAIL_NATIVE_RESTORE_START,
        S_FAIL_NATIVE_RESTORE,
        S_FAIL_USER_CANCELLED
    }

    /**
     * Holds at most one child operation at a time; a new child replaces the old one, and
     * OnOperationComplete or OnOperationFail sets it to null. JNI events with no case of their own
     * in OnJNIEventHandle go to whatever child is set here.
     */
    var subOperation: eOperation? = null
        private set

    var state = eState.S_OPEN
        private set

    var progress = eAccountBackupRestoreProgressStatus.DECRYPT_METADATA
        private set

    var nativeState = eAccountBackupRestoreNativeState.CREATED
        private set

    var backupInfoUnpackResult = eAccountBackupRestoreMetadataResult.SUCCESS
        private set

    var serverStartResult = eAccountBackupRestoreServerStartResult.SUCCESS
        private set

    var backupRestoreResult = eAccountBackupRestoreResult.SUCCESS
        private set

    /**
     * These three fields are written from both the native start result and every resend ack, so
     * they always describe the most recently sent approve code.
     */
    var approveCodeActionParam: String? = null
        private set
    var approveCodeActionID: Long = 0
        private set
    var nextAntiBruteForceCheckDT: Long = 0
        private set

    private val approveCodeMethodsInternal = mutableListOf<eApproveCodeMethod>()
    /**
     * Exposes the same list instance as approveCodeMethodsInternal, only typed read-only, so
     * readers see methods added later by OnJNIEventStartResult.
     */
    var approveCodeMethods: List<eApproveCodeMethod> = approveCodeMethodsInternal

    /**
     * Keeps this starting value until the first native state update replaces it.
     */
    var approveCodeCheckResult = eApproveCodeCheckResult.FAIL_BY_MFA_PENDING

    var approveCodeResendDT: Long = 0
        private set

    var approveCodeResendResult = eRegistrationResendApproveCodeResult.SUCCESS
        private set

    var bruteForceResult = eBruteForceResult.SUCCESS
        private set

    var approveCodeMethod = eApproveCodeMethod.INVALID
        private set

    private var backupFileName: String? = null

    /**
     * Starts at S_OPEN, the initial state, so before any connection loss the ordinal checks in
     * OnJNIEventStateUpdate always pass. It is reset to S_OPEN on some failure states.
     */
    private var stateBeforeConnectionLost = state

    /**
     * Cache path, then the platform separator, then "backup_restore". It is used as the copy
     * destination and as the folder prefix of the path handed to the native restore.
     */
    private val tmpBackupFolder =
        String.format("%s%s%s", eUtilsEnvironment.PATH_FOLDER_CACHE, File.separator, "backup_restore")
    /**
     * Uses the Main dispatcher with its own Job; the file copy switches to IO explicitly and
     * returns to Main before calling State().
     */
    private val backgroundScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Only a successful base Start moves to S_COPY_BACKUP_FILE, and that transition itself
     * launches the copy.
     */
    override fun Start(): Boolean {
        if (super.Start()) {
            State(eState.S_COPY_BACKUP_FILE)
            return true
        }
        return false
    }

    override fun Stop() {
        // A pending authenticator poll must not fire once the operation is stopped.
        eUtilsUiThread.RemoveCallback(hyperIdApproveCodeChecker)
        super.Stop()
    }

    /**
     * Changes no local state: a cancel becomes visible only when the native side reports
     * S_FAIL_USER_CANCELLED, which maps to S_FAIL_USER_CANCELLED.
     */
    fun StopByUser() {
        eCore.EventSend(eJNIEventAccountBackupRestoreStop())
    }

    /**
     * The user's answer while in S_ACCOUNT_EXIST_WAIT_USER_ACTION; the outcome again arrives as a
     * native state update.
     */
    fun AccountOverwrite() {
        eCore.EventSend(eJNIEventAccountBackupRestoreOverwriteAccount())
    }

    /**
     * If sending the code fails while the lobby is waiting for a connection, the state is left as
     * is so the user can try again after reconnecting. Any other send failure ends in S_FAIL.
     */
    fun ApproveCodeApply(_approveCode: String) {
        if (eCore.EventSend(eJNIEventLobbyRegisterApproveCode(_approveCode))) {
            State(eState.S_WAIT_APPROVE_CODE_ACK)
        } else {
            if (eCore.Get().LobbyControl().LobbyState() !== eLobbyState.WAIT_CONNECTION) {
                State(eState.S_FAIL)
            }
        }
    }

    /**
     * Resends with the method currently selected; the result arrives in
     * OnJNIEventApproveCodeResendAck.
     */
    fun ApproveCodeResend() {
        if (!eCore.EventSend(eJNIEventApproveCodeResend(approveCodeMethod.ToValue()))) {
            eLog.ERROR(OPERATION_TAG, "[ApproveCodeResend] failed")
        }
    }

    /**
     * Does nothing when the method is unchanged. Otherwise it cancels any pending authenticator
     * poll before switching, and the resend ack re-arms the poll only if the new method is the
     * authenticator.
     */
    fun ApproveCodeMethodChange(_method: eApproveCodeMethod) {
        eLog.DEBUG(OPERATION_TAG, "[ApproveCodeMethodChange] _method/$_method")
        if (approveCodeMethod != _method) {
            eUtilsUiThread.RemoveCallback(hyperIdApproveCodeChecker)
            approveCodeMethod = _method
            if (!eCore.EventSend(eJNIEventApproveCodeResend(_method.ToValue()))) {
                eLog.ERROR(OPERATION_TAG, "[ApproveCodeMethodChange] failed")
            }
        }
    }

    /**
     * Only broadcasts the code received by SMS; applying it is left to whoever calls
     * ApproveCodeApply.
     */
    fun SMSApproveCodeFromReceived(_approveCode: String) {
        eEventRouter.Send(eEventApproveCodeFromSMS(_approveCode))
    }

    /**
     * Email()!! throws if the restore info holds no email. When the check completes,
     * OnOperationComplete chains into passcode setup.
     */
    fun RestoreInfoCheck() {
        subOperation = eOperationRestoreInfoCheckEmailOnly(
            this,
            eCore.Get().AccountControl().RestoreInfo().Email()!!
        )

        if (!subOperation!!.Start()) {
            eLog.ERROR(OPERATION_TAG, "[RestoreInfoCheck] failed")
            State(eState.S_FAIL)
        }
    }

    /**
     * State updates are posted to the UI thread, so State() and the child-operation starts they
     * trigger run there; the other cases run on the calling thread.
     */
    override fun OnJNIEventHandle(_event: eJNIEvent) {
        when (_event.type) {
            // backup restore start result
            21003 -> OnJNIEventStartResult(_event.Cast())
            // backup restore progress
            21004 -> OnJNIEventProgress(_event.Cast())
            // backup restore state update, handled on the UI thread
            21005 -> eUtilsUiThread.Post {
                OnJNIEventStateUpdate(
                    _event.Cast()
                )
            }

            // approve code resend ack
            1211 -> OnJNIEventApproveCodeResendAck(_event.Cast())
            else -> if (subOperation != null) subOperation!!.OnJNIEventHandle(_event)
        }
    }

    /**
     * Records the 2FA method and its parameters and appends each available method, for example SMS
     * and EMAIL when only those two flags are set. It does not change state; the native state
     * update does that.
     */
    private fun OnJNIEventStartResult(_result: eJNIEventAccountBackupRestoreStartResult) {
        approveCodeMethod = eApproveCodeMethod.FromValue(_result.type2FA)
        approveCodeActionParam = _result.actionParam
        approveCodeActionID = _result.actionId2FA
        approveCodeResendDT = _result.nextSendDT
        if (_result.isSMSAvailable) {
            approveCodeMethodsInternal.add(eApproveCodeMethod.SMS)
        }

        if (_result.isEmailAvailable) {
            approveCodeMethodsInternal.add(eApproveCodeMethod.EMAIL)
        }

        if (_result.isOTPAvailable) {
            approveCodeMethodsInternal.add(eApproveCodeMethod.ONE_TIME_PASSWORD)
        }

        if (_result.isHIDAvailable) {
            approveCodeMethodsInternal.add(eApproveCodeMethod.HYPER_ID_AUTHENTICATOR)
        }
    }

    /**
     * Copies every result field before switching, so listeners woken by State() read values from
     * this same update.
     */
    private fun OnJNIEventStateUpdate(_update: eJNIEventAccountBackupRestoreStateUpdate) {
        nativeState = eAccountBackupRestoreNativeState.FromValue(_update.state)
        backupInfoUnpackResult = eAccountBackupRestoreMetadataResult.FromValue(_update.backupInfoUnpackResult)
        serverStartResult = eAccountBackupRestoreServerStartResult.FromValue(_update.serverStartResult)
        backupRestoreResult = eAccountBackupRestoreResult.FromValue(_update.backupRestoreResult)
        bruteForceResult = eBruteForceResult.FromValue(_update.bruteForceResult)
        nextAntiBruteForceCheckDT = _update.nextAntiBruteForceCheckDT
        approveCodeResendResult =
            eRegistrationResendApproveCodeResult.FromValue(_update.approveCodeResendResult)
        approveCodeCheckResult = eApproveCodeCheckResult.FromValue(_update.approveCodeCheckResult)

        eLog.WARNING(OPERATION_TAG, "[OnJNIEventStateUpdate] nativeState/$nativeState")

        when (nativeState) {
            eAccountBackupRestoreNativeState.S_WAIT_ACCOUNT_EXIST_USER_ACTION -> State(eState.S_ACCOUNT_EXIST_WAIT_USER_ACTION)
            // Example: if the connection dropped while in S_WAIT_APPROVE_CODE_ACK, which comes
            // after S_WAIT_APPROVE_CODE, a replayed approve-code wait is ignored, and the native
            // side must resend or fail.
            eAccountBackupRestoreNativeState.S_APPROVE_CODE_WAIT -> if (stateBeforeConnectionLost <= eState.S_WAIT_APPROVE_CODE) {
                State(eState.S_WAIT_APPROVE_CODE)
            } else {
                eLog.DEBUG(
                    OPERATION_TAG,
                    "[OnJNIEventStateUpdate] wait native operation resend approve code or fail"
                )
            }

            // A new setup child is created each time; if it fails to start it is stopped and the
            // local state stays unchanged.
            eAccountBackupRestoreNativeState.S_WAIT_AUTH_SET -> {
                eLog.DEBUG(OPERATION_TAG, "[OnJNIEventStateUpdate] ")
                subOperation = eOperationAuthorizationSetup(this)
                if (subOperation!!.Start()) {
                    eLog.DEBUG(OPERATION_TAG, "[OnJNIEventStateUpdate] auth started")
                    eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_PCODE_SET_START)
                    State(eState.S_WAIT_AUTH_SET)
                } else {
                    subOperation!!.Stop()
                }
            }

            eAccountBackupRestoreNativeState.S_WAIT_AUTH_CHECK -> {
                // Re-runs the passcode check if the connection dropped at any step up to and
                // including S_RESTORE; a remembered state after S_RESTORE skips it.
                if (stateBeforeConnectionLost <= eState.S_RESTORE) {
                    subOperation = eOperationAuthorizationCheck(
                        this,
                        eCore.Get().AuthControl().CurrentMethod()
                    )
                    if (subOperation!!.Start()) {
                        eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_PCODE_CHK_START)
                        State(eState.S_WAIT_AUTH_CHECK)
                    } else {
                        subOperation!!.Stop()
                    }
                } else {
                    eLog.DEBUG(
                        OPERATION_TAG,
                        "[OnJNIEventStateUpdate] wait native operation recheck passcode code or fail"
                    )
                }
            }

            eAccountBackupRestoreNativeState.S_BACKUP_RESTORE -> State(eState.S_RESTORE)
            eAccountBackupRestoreNativeState.S_REGISTERED -> State(eState.S_COMPLETE)
            // Saves the step in progress before switching, so the ordinal checks above can tell a
            // replayed native state from a new one.
            eAccountBackupRestoreNativeState.S_CONNECTION_WAIT -> {
                eLog.DEBUG(OPERATION_TAG, "[OnJNIEventStateUpdate] store reconnect state/$state")
                stateBeforeConnectionLost = state
                State(eState.S_CONNECTION_WAIT)
            }

            // The remaining native failures each map to one local failure state; native
            // S_FAIL_APPROVE_CODE_SEND maps to S_FAIL_APPROVE_CODE_CHECK. Native states not listed
            // leave the local state as it is.
            eAccountBackupRestoreNativeState.S_FAIL_BACKUP_INFO_UNPACK -> State(eState.S_FAIL_NATIVE_BACKUP_INFO_UNPACK)
            eAccountBackupRestoreNativeState.S_FAIL_SERVER_START -> State(eState.S_FAIL_SERVER_START)
            eAccountBackupRestoreNativeState.S_FAIL_APPROVE_CODE_SEND -> State(eState.S_FAIL_APPROVE_CODE_CHECK)
            eAccountBackupRestoreNativeState.S_FAIL_APPROVE_CODE_RESEND -> State(eState.S_FAIL_APPROVE_CODE_RESEND)
            eAccountBackupRestoreNativeState.S_FAIL_BACKUP_RESTORE_START -> State(eState.S_FAIL_NATIVE_RESTORE_START)
            eAccountBackupRestoreNativeState.S_FAIL_BACKUP_RESTORE -> State(eState.S_FAIL_NATIVE_RESTORE)
            eAccountBackupRestoreNativeState.S_FAIL_USER_CANCELLED -> State(eState.S_FAIL_USER_CANCELLED)
            else -> {}
        }
    }

    /**
     * The broadcast event has no payload; listeners read progress from this operation.
     */
    private fun OnJNIEventProgress(_progress: eJNIEventAccountBackupRestoreProgress) {
        progress = eAccountBackupRestoreProgressStatus.FromValue(_progress.status)
        eLog.DEBUG(OPERATION_TAG, "[OnJNIEventProgress] progress/$progress")
        eEventRouter.Send(eEventOperationAccountBackupCreateProgressUpdate())
    }

    /**
     * Overwrites the approve-code details with those in the ack, which may name a different method
     * than the one requested.
     */
    private fun OnJNIEventApproveCodeResendAck(_ack: eJNIEventApproveCodeResendAck) {
        approveCodeResendDT = _ack.nextApproveCodeResendDT
        approveCodeMethod = eApproveCodeMethod.FromValue(_ack.approveCodeMethod)
        approveCodeActionParam = _ack.approveCodeActionParam
        approveCodeActionID = _ack.approveCodeActionID

        eLog.DEBUG(OPERATION_TAG, "[OnJNIEventApproveCodeResendAck] current/" + eTimestamp.CurrentTimestampFormatted())
        eLog.DEBUG(
            OPERATION_TAG,
            "[OnJNIEventApproveCodeResendAck] nextApproveCodeResendDT/" + eTimestamp.TimestampFormattedFull(
                approveCodeResendDT
            )
        )

        // Any pending poll is cancelled first. A new 3000 ms poll is armed only when the method is
        // HYPER_ID_AUTHENTICATOR and the resend result is SUCCESS; an authenticator ack with a
        // failure result leaves no poll running.
        eUtilsUiThread.RemoveCallback(hyperIdApproveCodeChecker)
        if (approveCodeMethod === eApproveCodeMethod.HYPER_ID_AUTHENTICATOR &&
            eRegistrationResendApproveCodeResult.FromValue(_ack.result) === eRegistrationResendApproveCodeResult.SUCCESS
        ) {
            eUtilsUiThread.PostDelayed(hyperIdApproveCodeChecker, 3000)
        }

        eEventRouter.Send(
            eEventRegistrationApproveCodeResendResult(
                eRegistrationResendApproveCodeResult.FromValue(_ack.result),
                approveCodeMethod,
                approveCodeResendDT
            )
        )
    }

    /**
     * Setting the same state again does nothing, so each entry action runs once per transition.
     * The change is broadcast before the entry action runs.
     */
    fun State(_state: eState) {
        if (state != _state) {
            eLog.WARNING(OPERATION_TAG, "[State] $state => $_state")
            state = _state
            eEventRouter.Send(eEventOperationAccountBackupRestoreStateUpdate())

            when (state) {
                eState.S_COPY_BACKUP_FILE -> OnStateCopyBackupFile()
                eState.S_NATIVE_OPERATION_START -> OnStateNativeOperationStart()
                eState.S_COMPLETE -> OnStateComplete()

                // After these failures stateBeforeConnectionLost returns to S_OPEN, so a later
                // native approve-code or passcode-check wait is acted on again. Other failure
                // states keep the remembered value.
                eState.S_FAIL_SERVER_START,
                eState.S_FAIL_APPROVE_CODE_CHECK,
                eState.S_FAIL_APPROVE_CODE_RESEND,
                eState.S_FAIL_NATIVE_RESTORE -> stateBeforeConnectionLost = eState.S_OPEN

                else -> {}
            }
        }
    }

    /**
     * A missing display info or file name sets S_FAIL. Every State() call is made on Main through
     * withContext, never from the IO thread.
     */
    private fun OnStateCopyBackupFile() {
        backgroundScope.launch(Dispatchers.IO) {
            eLog.DEBUG(OPERATION_TAG, "[OnStateCopyBackupFile] ")

            EnsureFolder(tmpBackupFolder)
            val displayInfo = eUtilsFile.FileDisplayInfoByUri(backupUri)
            if (displayInfo != null) {
                val fileName = displayInfo.fileName
                if (fileName != null) {
                    eLog.DEBUG(OPERATION_TAG, "[OnStateCopyBackupFile] fileName/$fileName")
                    backupFileName = fileName
                    EnsureFolder(tmpBackupFolder)
                    val success = eUtilsFile.CopyFile(
                        eApplication.Instance().contentResolver,
                        backupUri,
                        File(
                            tmpBackupFolder
                        ),
                        backupFileName!!,
                        object : eUtilsFile.eTransferProgressListener {
                            // Logs the percentage with integer division: 512 bytes of 2048 logs
                            // 25.
                            override fun OnChanged(_now: Long, _total: Long) {
                                backgroundScope.launch(Dispatchers.Main) {
                                    eLog.DEBUG(
                                        OPERATION_TAG,
                                        "[OnStateCopyBackupFile][OnChanged] progress/${_now * 100 / _total}"
                                    )
                                }
                            }
                        })

                    withContext(Dispatchers.Main) {
                        eLog.DEBUG(OPERATION_TAG, "[OnStateCopyBackupFile] success/$success")
                        State(if (success) eState.S_NATIVE_OPERATION_START else eState.S_FAIL)
                    }
                } else {
                    withContext(Dispatchers.Main) { State(eState.S_FAIL) }
                }
            } else {
                withContext(Dispatchers.Main) { State(eState.S_FAIL) }
            }
        }
    }

    /**
     * Builds the path as folder/name from backupFileName. The copy sets that field before it moves
     * to this state.
     */
    private fun OnStateNativeOperationStart() {
        eCore.EventSend(eJNIEventAccountBackupRestoreStart("$tmpBackupFolder/$backupFileName"))
    }

    /**
     * Hands completion to the base operation's OnComplete, which notifies the owner.
     */
    private fun OnStateComplete() {
        OnComplete()
    }

    /**
     * Polls the authenticator by sending an empty approve code. A failed send while the lobby
     * waits for a connection re-arms the poll after 3000 ms, and any other failed send sets
     * S_FAIL. A successful send does not re-arm it here.
     */
    private fun OnHyperIdApproveCodeCheck() {
        eLog.DEBUG(OPERATION_TAG, "[OnHyperIdApproveCodeCheck] ")
        if (!eCore.EventSend(eJNIEventLobbyRegisterApproveCode(""))) {
            if (eCore.Get().LobbyControl().LobbyState() !== eLobbyState.WAIT_CONNECTION) {
                State(eState.S_FAIL)
            } else {
                eUtilsUiThread.PostDelayed(hyperIdApproveCodeChecker, 3000)
            }
        }
    }

    /**
     * Kept as one Runnable instance so that RemoveCallback in Stop, ApproveCodeMethodChange and
     * the resend ack can cancel the pending poll by identity.
     */
    private val hyperIdApproveCodeChecker = Runnable { OnHyperIdApproveCodeCheck() }

    /**
     * mkdirs also creates missing parent folders; its boolean result is not checked.
     */
    private fun EnsureFolder(_folder: String) {
        val folder = File(_folder)
        if (!folder.exists()) {
            folder.mkdirs()
        }
    }

    /**
     * Only a finished restore info check chains into passcode setup, which enters S_WAIT_AUTH_SET
     * only if setup starts. Other children completing just clear subOperation, and progress
     * continues through native state updates.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        subOperation = null
        if (_operation is eOperationRestoreInfoCheckEmailOnly) {
            eLog.DEBUG(OPERATION_TAG, "[OnOperationComplete] restore info check complete")
            subOperation = eOperationAuthorizationSetup(this)
            if (!subOperation!!.Start()) {
                subOperation!!.Stop()
            } else {
                State(eState.S_WAIT_AUTH_SET)
            }
        }
    }

    /**
     * Only clears the child; the local state stays as it is until a native state update moves it.
     */
    override fun OnOperationFail(_operation: eOperation) {
        subOperation = null
    }

}
