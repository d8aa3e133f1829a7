/*
 * Shares one local file with a recipient through a file-transfer upload and relays its progress as
 * share events. Process starts an upload and keeps its operation id. Upload state and progress
 * events whose id matches are turned into eShareFileTransferStatus updates and progress events
 * tagged with this sub-operation's id. When the upload reports it is waiting to send,
 * FileTransferSend finds the upload operation and hands it the caption, secure flag and
 * self-destruct period. The sub-operation completes once the upload reaches transferring or
 * complete, and fails on any stop or failure state or if the upload could not start.
 */
package com.im.stealthtalk.api.controls.share.sub_operations

import android.net.Uri
import com.im.stealthtalk.api.controls.file_transfer.file_upload.eOperationFileUpload
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.share.enums.eShareFileTransferStatus
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.eEventShareOperationFileSendingProgressUpdate
import com.im.stealthtalk.events.eEventShareOperationFileSendingStatusUpdate
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadProgressUpdate
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadStateUpdate
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId

class eSubOperationShareFile(
    _owner: eOperationOwner,
    private val id: Int,
    recipientUidTRI: Int,
    isSecure: Boolean,
    _selfDestructPeriod: eSelfDestructPeriod,
    private val caption: String?,
    private val fileUri: Uri

): eSubOperationShare(_owner, recipientUidTRI, isSecure, _selfDestructPeriod) {

    /**
     * Id of the upload started in Process, used to pick this upload's events out of all upload
     * events; it stays INVALID_ID until Process runs.
     */
    private var fileTransferOperationId = Int.INVALID_ID

    // -------------------------------------------------------------------------------------------
    // API
    // -------------------------------------------------------------------------------------------

    override fun Start(): Boolean {
        // The upload is started from the posted Process, so Start does not wait for it and returns
        // false only when the base refuses the start.
        if (super.Start()) {
            eUtilsUiThread.Post { Process() }
            return true
        }
        return false
    }

    // -------------------------------------------------------------------------------------------
    // pname - process
    // -------------------------------------------------------------------------------------------

    private fun Process() {
        eLog.DEBUG(TAG, "[Process][${this.id}]")

        // The upload uses recipientUidTRI as the account; caption and security settings are not
        // given here but later, in FileTransferSend.
        this.fileTransferOperationId = eCore.Get()
            .FileTransferControl()
            .UploadStart(
                _account = recipientUidTRI,
                _fileUri = fileUri
            )

        // With an invalid id no state event can ever match this sub-operation, so it fails at once
        // instead of waiting.
        if (this.fileTransferOperationId.IsNotValidId()) {
            eLog.DEBUG(TAG, "[Process][${this.id}][${this.fileTransferOperationId}]")
            OnFail()
        }
    }

    // -------------------------------------------------------------------------------------------
    // pname - event handler
    // -------------------------------------------------------------------------------------------

    override fun OnEvent(_event: eEvent) {
        // Event ID 2001 is cast to the upload state update and 2003 to the upload progress update;
        // any other event goes to the base handler.
        when (_event.ID()) {
            2001 -> {
                OnEventFileTransferStateUpdate(_event.Cast())
            }

            2003 -> {
                OnEventUploadFileEncryptingProgressUpdate(_event.Cast())
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventFileTransferStateUpdate(_event: eEventFileTransferUploadStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventFileTransferStateUpdate][${this.id}][${this.fileTransferOperationId}] - event opId/${_event.id}")

        // Events for every upload arrive here, so only those for the upload started by this
        // sub-operation are handled.
        if (this.fileTransferOperationId == _event.id) {
            eLog.DEBUG(TAG, "[OnEventFileTransferStateUpdate][${this.id}][${this.fileTransferOperationId}] state/${_event.state}")

            when (_event.state) {
                eOperationFileUpload.eState.S_STARTING_PREPARE -> {
                    StatusUpdate(eShareFileTransferStatus.S_PREPARING)
                }

                // Send is triggered only at this state, so the caption and settings are attached
                // when the upload asks for them; no status event is sent for this state.
                eOperationFileUpload.eState.S_STARTING_PREPARE_SEND_WAIT -> {
                    FileTransferSend()
                }

                eOperationFileUpload.eState.S_STARTING_PREPARE_COMPLETE,
                eOperationFileUpload.eState.S_STARTED,
                eOperationFileUpload.eState.S_NATIVE_ENCRYPTING -> {
                    StatusUpdate(eShareFileTransferStatus.S_ENCRYPTING)
                }

                // Completion is posted as soon as the upload starts transferring, so the
                // sub-operation ends without waiting for S_COMPLETE, 50 ms after SENDING is
                // reported.
                eOperationFileUpload.eState.S_TRANSFERRING -> {
                    StatusUpdate(eShareFileTransferStatus.S_SENDING)
                    eUtilsUiThread.PostDelayed({ OnComplete() }, 50L)
                }

                eOperationFileUpload.eState.S_COMPLETE -> {
                    StatusUpdate(eShareFileTransferStatus.S_SENT)
                    eUtilsUiThread.PostDelayed({ OnComplete() }, 50L)
                }

                // All stop and failure states map to S_FAIL, which is reported before OnFail is
                // posted; states not listed here are ignored.
                eOperationFileUpload.eState.S_STOPPING,
                eOperationFileUpload.eState.S_STOPPED,
                eOperationFileUpload.eState.S_FAIL_START,
                eOperationFileUpload.eState.S_FAIL_PREPARE,
                eOperationFileUpload.eState.S_FAIL_JNI -> {
                    StatusUpdate(eShareFileTransferStatus.S_FAIL)
                    eUtilsUiThread.PostDelayed({ OnFail() }, 50L)
                }

                else -> {}
            }
        }
    }

    private fun OnEventUploadFileEncryptingProgressUpdate(_event: eEventFileTransferUploadProgressUpdate) {
        eLog.DEBUG(TAG, "[OnEventUploadFileEncryptingProgressUpdate][${this.id}][${this.fileTransferOperationId}] _event.id/${_event.id}")

        // Progress is forwarded unchanged, but it is tagged with this sub-operation's id instead
        // of the upload id.
        if (this.fileTransferOperationId == _event.id) {
            eLog.DEBUG(TAG, "[OnEventUploadFileEncryptingProgressUpdate][${this.id}][${this.fileTransferOperationId}] progress/${_event.progress}")
            eEventRouter.Send(eEventShareOperationFileSendingProgressUpdate(id, _event.progress))
        }
    }

    // -------------------------------------------------------------------------------------------
    // pname - device call
    // -------------------------------------------------------------------------------------------

    private fun FileTransferSend() {
        eLog.DEBUG(TAG, "[FileTransferSend][${this.id}][${this.fileTransferOperationId}]")

        val operation = eCore.Get()
            .FileTransferControl()
            .OperationUploadFind(this.fileTransferOperationId)

        // If the upload operation can no longer be found, nothing is sent and no failure is
        // reported from here.
        operation?.Send(caption = caption, isSecure = isSecure, _selfDestructPeriod = selfDestructPeriod)
    }

    // -------------------------------------------------------------------------------------------
    // pname - send
    // -------------------------------------------------------------------------------------------

    private fun StatusUpdate(status: eShareFileTransferStatus) {
        // Status events carry this sub-operation's id, not the upload id, so the statuses of
        // separate file shares stay apart.
        eEventRouter.Send(eEventShareOperationFileSendingStatusUpdate(subOperationId = id, status = status))
    }

    // -------------------------------------------------------------------------------------------
    // PRIVATE - static field
    // -------------------------------------------------------------------------------------------

    companion object {
        private const val TAG = "eSubOperationShareFile"
    }
}
