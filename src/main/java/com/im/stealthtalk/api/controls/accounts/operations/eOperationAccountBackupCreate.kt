package com.im.stealthtalk.api.controls.accounts.operations

import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupCreateApiCompleteResult
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupCreateProgressStatus
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupCreateServerCompleteResult
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupCreateServerCreateResult
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupCreateState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventBackupListUpdate
import com.im.stealthtalk.events.account.eEventOperationAccountBackupCreateProgressUpdate
import com.im.stealthtalk.events.account.eEventOperationAccountBackupCreateStateUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreateProgress
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreateStateUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreateStop
import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * Implements eOperation to create a backup of the user account. The underlying process is implemented in native code -
 * this class is responsible for starting the process and then updating its state depending on events received
 * from the native backup process
 */
class eOperationAccountBackupCreate(_owner: eOperationOwner) : eOperation(_owner)
{
    companion object {}

    /** Internal states of this object */
    enum class eState
    {
        S_OPEN,
        S_START_NATIVE,
        S_PROCESSING,
        S_COMPLETE,
        S_FAIL,
        S_FAIL_SERVER_CREATE,
        S_FAIL_API_CREATE,
        S_FAIL_SERVER_COMPLETE
    }

    /** Path to the created backup */
    var backupPath: String? = null
        private set

    /** The current state of the operation */
    var state: eState = eState.S_OPEN
        private set

    /** The reason the start process from the server failed */
    var serverStartResult: eAccountBackupCreateServerCreateResult = eAccountBackupCreateServerCreateResult.INVALID
        /**
         * This stays INVALID unless a server create failure is reported.
         */
        private set

    /** The reason the API complete process failed */
    var apiCompleteResult: eAccountBackupCreateApiCompleteResult = eAccountBackupCreateApiCompleteResult.SUCCESS
        /**
         * This stays SUCCESS unless an API complete failure is reported.
         */
        private set

    /** The reason the complete process from the server failed */
    var serverCompleteResult: eAccountBackupCreateServerCompleteResult = eAccountBackupCreateServerCompleteResult.INVALID
        private set

    /** The progress of the backup process */
    var progress: eAccountBackupCreateProgressStatus = eAccountBackupCreateProgressStatus.MEMORY_CHECK
        private set

    /** Starts this operation */
    override fun Start(): Boolean
    {
        // The native process is triggered only when the base start succeeds. Otherwise the state
        // stays S_OPEN.
        return if (super.Start())
        {
            State(eState.S_START_NATIVE)
            true
        }
        else false
    }

    /** Stops this operation */
    override fun Stop()
    {
        // Send a stop message to the native backup code
        eCore.EventSend(eJNIEventAccountBackupCreateStop())
        // The stop message goes to the native code before the base stop runs. Its send result is
        // ignored.
        super.Stop()
    }

    /** Updates and handles the current status of this operation */
    private fun State(state: eState)
    {
        // Only a real change of state takes effect. Setting the current state again sends no
        // update event and does not rerun the handler.
        if (this.state != state)
        {
            eLog.WARNING("eOperationAccountBackupCreate", "[State] " + this.state + "\t=> " + state)
            // The state is stored and the update event is sent before the handler runs, so
            // listeners see the new state first. A handler that calls State again, as a failed
            // start does with S_FAIL, sends a second update event from inside this call.
            this.state = state
            eEventRouter.Send(eEventOperationAccountBackupCreateStateUpdate())

            when (this.state)
            {
                eState.S_START_NATIVE           -> OnStateStartNative()
                eState.S_COMPLETE               -> OnStateComplete()
                eState.S_FAIL_SERVER_CREATE     -> throw NotImplementedError()
                eState.S_FAIL_API_CREATE        -> throw NotImplementedError()
                eState.S_FAIL_SERVER_COMPLETE   -> throw NotImplementedError()
                else                            -> {}
            }
        }
    }

    /** Handles JNI events received from the native backup code */
    override fun OnJNIEventHandle(_event: eJNIEvent)
    {
        when (_event.type)
        {
            // Event types other than these two go to the base handler.
            20002   -> OnJNIEventBackupCreateProgress(_event.Cast<eJNIEventAccountBackupCreateProgress>())
            20003   -> OnJNIEventBackupCreateStateUpdate(_event.Cast<eJNIEventAccountBackupCreateStateUpdate>())
            else    -> super.OnJNIEventHandle(_event)
        }
    }

    /** Triggered when the operation is started */
    private fun OnStateStartNative()
    {
        // Trigger the actual native backup/create process
        if (!eCore.EventSend(eJNIEventAccountBackupCreate()))
            // If the start event cannot be sent, the operation moves straight to S_FAIL and no
            // native process is running.
            State(eState.S_FAIL)
    }

    /** Triggered when the backup process is completed successfully */
    private fun OnStateComplete()
    {
        // Trigger the user backup list to update
        eEventRouter.Send(eEventBackupListUpdate())
        // The backup list update is sent before the operation reports completion.
        OnComplete()
    }

    /** Triggered when the native backup process sends a progress update event */
    private fun OnJNIEventBackupCreateProgress(_jniEvent: eJNIEventAccountBackupCreateProgress)
    {
        // Progress stays MEMORY_CHECK until the first progress event. The field is set before the
        // progress event is sent, so listeners read the new value.
        this.progress = eAccountBackupCreateProgressStatus.FromValue(_jniEvent.status)
        eLog.DEBUG("eOperationAccountBackupCreate", "[OnJNIEventBackupCreateProgress] progress/" + this.progress)
        eEventRouter.Send(eEventOperationAccountBackupCreateProgressUpdate())
    }

    /** Triggered when the native backup/create process is updated */
    private fun OnJNIEventBackupCreateStateUpdate(_jniEvent: eJNIEventAccountBackupCreateStateUpdate)
    {
        val nativeState = eAccountBackupCreateState.FromValue(_jniEvent.state)
        eLog.DEBUG("eOperationAccountBackupCreate", "[OnJNIEventBackupCreateStateUpdate] nativeState/" + nativeState)
        when (nativeState)
        {
            eAccountBackupCreateState.S_API_CREATE_BACKUP_STARTED           -> State(eState.S_PROCESSING)
            // Storing the path changes no state and sends no event. It is kept so that backupPath
            // can be read once the completed state is reported.
            eAccountBackupCreateState.S_SERVER_CREATE_COMPLETE              -> backupPath = _jniEvent.path
            eAccountBackupCreateState.S_SERVER_CREATE_COMPLETED             -> State(eState.S_COMPLETE)
            eAccountBackupCreateState.S_FAIL_S_SERVER_CREATE                -> OnNativeFailServerCreate(eAccountBackupCreateServerCreateResult.FromValue(_jniEvent.result))
            // A failed API start and a user cancel go to the base failure handling directly,
            // without a state change here.
            eAccountBackupCreateState.S_FAIL_API_START                      -> OnFail()
            eAccountBackupCreateState.S_FAIL_API_COMPLETE                   -> OnNativeFailApiComplete(eAccountBackupCreateApiCompleteResult.FromValue(_jniEvent.result))
            eAccountBackupCreateState.S_FAIL_SERVER_CREATE_COMPLETE         -> OnNativeFailServerComplete(eAccountBackupCreateServerCompleteResult.FromValue(_jniEvent.result))
            eAccountBackupCreateState.S_FAIL_USER_CANCEL                    -> OnFail()
            else                                                            -> {}
        }
    }

    /** Triggered when the native backup process fails creating the backup */
    private fun OnNativeFailServerCreate(_serverStartResult: eAccountBackupCreateServerCreateResult)
    {
        // Each failure reason is stored before the state changes, so listeners of the state update
        // event can read it.
        serverStartResult = _serverStartResult
        State(eState.S_FAIL_SERVER_CREATE)
    }

    /** Triggered when the native backup process fails at the completion process */
    private fun OnNativeFailApiComplete(_apiCompleteResult: eAccountBackupCreateApiCompleteResult)
    {
        apiCompleteResult = _apiCompleteResult
        State(eState.S_FAIL_API_CREATE)
    }

    /** Triggered when the native backup process fails at the completion process (server side) */
    private fun OnNativeFailServerComplete(_serverCompleteResult: eAccountBackupCreateServerCompleteResult)
    {
        serverCompleteResult = _serverCompleteResult
        State(eState.S_FAIL_SERVER_COMPLETE)
    }
}
