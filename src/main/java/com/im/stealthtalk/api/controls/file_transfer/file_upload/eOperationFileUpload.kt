/*
 * Runs one outgoing file upload to a chat partner as a state machine, where every transition goes
 * through State, which broadcasts the new state and then runs that state's entry action. Start
 * launches a prepare sub-operation that reports file name, size, type, copy folder and thumbnail
 * back through OnOperationComplete. Send then supplies caption and security settings. Small images
 * go out through SDS, and everything else is handed to native code as a JNI event. Native events
 * then drive the rest: they pass the transfer id, encrypted path and SAS token, and the upload
 * manager streams the file. uploadManagerId is the shared guard that keeps the upload from
 * starting twice.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_upload

import android.net.Uri

import com.im.stealthtalk.api.controls.file_transfer.eOperationFileTransfer
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferStatus
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileType
import com.im.stealthtalk.api.controls.file_transfer.file_upload.enums.eFileUploadCancelReason
import com.im.stealthtalk.api.controls.file_transfer.file_upload.enums.eFileUploadStartResult
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadProgressUpdate
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadStateUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferProgressUpdate
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferStatusUpdate
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadCancel
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadComplete
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStart
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStartResult
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStartToServer
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadToServerFailed
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadToServerStarted
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

import java.io.File

/**
 * Owns its own prepare sub-operation, so it receives that child's completion or failure. fileUri
 * is required on the Start path but may be null for uploads resumed through StartFromDB.
 */
class eOperationFileUpload(
    _owner: eOperationOwner,
    id: Int,
    val partnerUidTRI: Int,
    val fileUri: Uri? = null
) : eOperationFileTransfer(_owner, id), eOperationOwner
{
    companion object {}

    // Only S_STARTING_PREPARE, S_STARTING_PREPARE_COMPLETE, S_STOPPING, S_STOPPED, S_COMPLETE and
    // the three S_FAIL states run an entry action in State. The rest are only broadcast.
    enum class eState
    {
        S_OPEN,

        S_STARTING_PREPARE,
        S_STARTING_PREPARE_SEND_WAIT,

        S_STARTING_PREPARE_COMPLETE,
        S_STARTED,
        S_NATIVE_ENCRYPTING,
        S_TRANSFERRING,
        S_COMPLETE,

        S_STOPPING,

        S_STOPPED,

        S_FAIL_START,
        S_FAIL_PREPARE,
        S_FAIL_JNI
    }

    // Holds the prepare sub-operation until it reports completion or failure, then is reset to
    // null.
    private var subOperation: eOperation? = null

    private var state = eState.S_OPEN

    private var caption: String? = null

    private var fileName: String? = null
    // Stays 0 when the prepare step reports no display info, which sends small-or-unknown images
    // down the SDS branch.
    private var fileSize: Long = 0
    private var fileType: eFileType = eFileType.UNRECOGNIZED
    // Names the folder under the external cache copy directory that Stop and OnStateStopping
    // delete recursively.
    private var fileCopyFolderName: String? = null
    private var fileThumbnailData: String? = null

    private var isSecure: Boolean = false
    private var selfDestructPeriod: eSelfDestructPeriod = eSelfDestructPeriod.SDP_NEVER

    // Non-null while the upload manager has an active upload for this operation.
    // UploadToServerStart refuses to start another while it is set.
    private var uploadManagerId: String? = null
    private var progress: Float = 0f
    // Key used to find this upload's chat item in the partner's history session.
    private var historyItemUid: Int = Int.INVALID_ID

    private var sasToken: String? = null
    private var encryptedFilePath: String? = null

    // Holds the last start result reported by native code. It stays SUCCESS until a failure
    // arrives.
    private var startFileReason = eFileUploadStartResult.SUCCESS

    // Prepare runs only from S_OPEN and only after the base Start succeeds, so a repeated Start
    // returns false without creating a second sub-operation.
    override fun Start() : Boolean
    {
        if (super.Start())
        {
            if (state == eState.S_OPEN)
            {
                this.State(eState.S_STARTING_PREPARE)
                return true
            }
        }
        return false
    }

    // Resume path that skips prepare and Send and goes straight to the server upload with data
    // taken from the event. fileName must be non-null here, because UploadToServerStart
    // dereferences it.
    fun StartFromDB(_event: eJNIEventFileTransferUploadStartToServer) : Boolean
    {
        this.transferId = _event.transferId
        this.historyItemUid = _event.historyItemUid
        this.fileName = _event.fileName
        this.encryptedFilePath = _event.encryptedFilePath
        this.sasToken = _event.sasToken

        eLog.DEBUG("eOperationFileUpload", "[StartFromDB]")

        val session = eCore.Get().HistoryControl().SessionFind(partnerUidTRI)
        val items = session?.items
        // The lookup yields null when the session or its item list is missing. Items that are not
        // file items are left untouched.
        val item = if (session == null || items == null) null else items.Find(historyItemUid)
        if (item is eChatItemFile)
        {
            item.fileTransferState = eFileTransferState.UPLOADING
        }

        this.UploadToServerStart()

        return true
    }

    // Stops any running upload and removes the cached copy before the base class stops. Unlike
    // Cancel, it sends no cancel event to native code.
    override fun Stop()
    {
        eLog.DEBUG("eOperationFileUpload", "[Stop]")

        uploadManagerId?.let {
            eCore.Get().FileTransferControl().uploadManager.Stop(it)
        }

        val cache = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/cache/" + "copy/" + fileCopyFolderName)
        eUtilsFile.RecursiveDelete(cache)

        super.Stop()
    }

    // Routes through S_STOPPING, whose entry action notifies native code of a user cancel and ends
    // in S_STOPPED.
    override fun Cancel()
    {
        State(eState.S_STOPPING)
    }

    // Accepted only while waiting after a successful prepare. In any other state it returns false
    // and leaves caption and settings unchanged.
    fun Send(caption: String?, isSecure: Boolean, _selfDestructPeriod: eSelfDestructPeriod): Boolean
    {
        eLog.DEBUG("eOperationFileUpload", "[Send]")

        if (state == eState.S_STARTING_PREPARE_SEND_WAIT)
        {
            this.caption = caption
            this.isSecure = isSecure
            this.selfDestructPeriod = _selfDestructPeriod

            State(eState.S_STARTING_PREPARE_COMPLETE)
            return true
        }
        return false
    }

    /**
     * TRANSFER callbacks
     */

    fun UploadProgress(percent: Int)
    {
        // Upload-manager progress is written straight into the chat item as a percentage. Native
        // progress goes through OnJNIEventProgressUpdate and a separate event instead.
        eLog.DEBUG("eOperationFileUpload", "[UploadProgress][" + id + "] _progress/"+percent)

        val session = eCore.Get().HistoryControl().SessionFind(partnerUidTRI)
        val items = session?.items
        val item = if (session == null || items == null) null else items.Find(historyItemUid)
        if (item is eChatItemFile)
        {
            item.progress = percent
            eEventRouter.Send(eEventChatItemUpdate(item))
        }
    }

    fun UploadComplete()
    {
        // Changes no state here. The operation completes only when native code sends the
        // upload-complete event or a TRANSFERRED status.
        eLog.DEBUG("eOperationFileUpload", "[UploadComplete] wait server msg COMPLETE")
    }

    fun UploadFailed(reasonDesc: String?)
    {
        eLog.DEBUG("eOperationFileUpload", "[UploadFailed] _reasonDesc/"+reasonDesc)

        // Clearing the id lets a later UploadRestart start a fresh upload instead of being
        // skipped.
        uploadManagerId = null

        // The failure is only reported to native code here. The operation fails locally only if
        // that report cannot be sent.
        if (!eCore.EventSend(eJNIEventFileTransferUploadToServerFailed(id, reasonDesc)))
        {
            eLog.ERROR("eOperationFileUpload", "[UploadComplete] failed")
            State(eState.S_FAIL_JNI)
        }
    }

    fun UploadRestart()
    {
        eLog.DEBUG("eOperationFileUpload", "[UploadRestart]")

        // Starts again only if no upload is recorded as active, because UploadToServerStart skips
        // when uploadManagerId is set.
        UploadToServerStart()
    }

    /**
     * JNI
     */

    override fun OnJNIEventHandle(_event: eJNIEvent)
    {
        // native event type ids
        when (_event.type)
        {
            5101 -> OnJNIEventStartResult(_event.Cast<eJNIEventFileTransferUploadStartResult>())
            5104 -> OnJNIEventStartUploadToServer(_event.Cast<eJNIEventFileTransferUploadStartToServer>())
            5200 -> OnJNIEventProgressUpdate(_event.Cast<eJNIEventFileTransferProgressUpdate>())
            5103 -> OnJNIEventComplete(_event.Cast<eJNIEventFileTransferUploadComplete>())
            5201 -> OnJNIEventStatusChanged(_event.Cast<eJNIEventFileTransferStatusUpdate>())

            else -> super.OnJNIEventHandle(_event)
        }
    }

    private fun OnJNIEventStartResult(_event: eJNIEventFileTransferUploadStartResult)
    {
        // Events carrying another operation's id are ignored, and each handler below applies the
        // same filter.
        if ( id == _event.id)
        {
            val result = eFileUploadStartResult.FromValue(_event.result)
            startFileReason = result
            // A non-SUCCESS result is kept for StartFailReason and moves the operation straight
            // into failure.
            if (result != eFileUploadStartResult.SUCCESS)
                State(eState.S_FAIL_START)

            eLog.DEBUG("eOperationFileUpload", "[OnJNIEventStartResult][" + id + "] result/"+result)
        }
    }

    private fun OnJNIEventStartUploadToServer(_event: eJNIEventFileTransferUploadStartToServer)
    {
        eLog.DEBUG("eOperationFileUpload", "[OnJNIEventStartUploadToServer] id/"+id+", _event.id/"+_event.id)

        if ( id == _event.id)
        {
            transferId = _event.transferId
            historyItemUid = _event.historyItemUid
            encryptedFilePath = _event.encryptedFilePath
            sasToken = _event.sasToken
            // Resetting the id forces UploadToServerStart to begin anew with the credentials just
            // received, rather than skipping.
            uploadManagerId = null

            eLog.DEBUG("eOperationFileUpload", "[OnJNIEventStartUploadToServer] transferId/" + transferId)

            val session = eCore.Get().HistoryControl().SessionFind(partnerUidTRI)
            val items = session?.items
            val item = if (session == null || items == null) null else items.Find(historyItemUid)
            if (item is eChatItemFile)
            {
                item.fileTransferState = eFileTransferState.UPLOADING
            }

            this.UploadToServerStart()
        }
    }

    private fun OnJNIEventProgressUpdate(_event: eJNIEventFileTransferProgressUpdate)
    {
        if (id == _event.id)
        {
            progress = _event.progress
            eLog.DEBUG("eOperationFileUpload", "[OnJNIEventProgressUpdate][" + id + "] progress/"+progress)
            eEventRouter.Send(eEventFileTransferUploadProgressUpdate(id, progress))
        }
    }

    private fun OnJNIEventComplete(_event: eJNIEventFileTransferUploadComplete)
    {
        if (id == _event.id)
        {
            eLog.DEBUG("eOperationFileUpload", "[OnJNIEventComplete][" + id + "]")
            State(eState.S_COMPLETE)
        }
    }

    private fun OnJNIEventStatusChanged(_event: eJNIEventFileTransferStatusUpdate)
    {
        if (id == _event.id)
        {
            val status = eFileTransferStatus.FromValue(_event.status)
            eLog.DEBUG("eOperationFileUpload", "[OnJNIEventStatusChanged] status/"+status)
            // Statuses other than encrypting and transferred are only logged.
            if (status == eFileTransferStatus.ORIGINAL_FILE_ENCRYPTING)
            {
                State(eState.S_NATIVE_ENCRYPTING)
            }
            else if (status == eFileTransferStatus.TRANSFERRED)
            {
                State(eState.S_COMPLETE)
            }
        }
    }


    /**
     * STATE
     */

    private fun State(_state: eState)
    {
        // The new state is broadcast before its entry action runs. Entry actions may call State
        // again, so listeners see a chain such as S_STOPPING followed by S_STOPPED.
        eLog.WARNING("eOperationFileUpload", "[State][" + id + "] " + state + " => " + _state)

        state = _state
        eEventRouter.Send(eEventFileTransferUploadStateUpdate(id, state))

        when (state)
        {
            eState.S_STARTING_PREPARE -> OnStateStartPrepare()
            eState.S_STARTING_PREPARE_COMPLETE -> OnStateStartingPrepareComplete()
            eState.S_STOPPING -> OnStateStopping()

            // A stopped operation finishes through the same OnComplete path as a successful one.
            eState.S_STOPPED,
            eState.S_COMPLETE -> OnComplete()

            eState.S_FAIL_START,
            eState.S_FAIL_PREPARE,
            eState.S_FAIL_JNI -> OnFail()

            else -> {}
        }
    }

    private fun OnStateStartPrepare()
    {
        // Throws if the operation was created without a Uri. If the sub-operation fails to start,
        // it is stopped at once.
        subOperation = eSubOperationFileUploadPrepare(this, id, fileUri!!)
        if (!subOperation!!.Start())
            subOperation!!.Stop()
    }

    private fun OnStateStartingPrepareComplete()
    {
        // Only images and GIFs of at most 307200 bytes use SDS. For example, a 204800-byte image
        // goes through SDS and completes immediately, while a 409600-byte GIF or a file of any
        // size of another type takes the native upload path.
        if ((fileType == eFileType.IMAGE || fileType == eFileType.GIF)
            && ((fileSize <= 300 * 1024)))
        {
            // send through SDS
            eCore.Get().SDSControl().SendImage(partnerUidTRI, isSecure, selfDestructPeriod, fileUri!!, caption)

            State(eState.S_COMPLETE)
        }
        else
        {
            // Relies on the prepare step having set fileName and fileCopyFolderName, since both
            // are dereferenced with !!.
            if (eCore.EventSend(eJNIEventFileTransferUploadStart(id, partnerUidTRI, caption, fileName!!,
                    fileCopyFolderName!!, fileType.ToValue(), fileThumbnailData, isSecure,
                    selfDestructPeriod.ToValue())))
            {
                State(eState.S_STARTED)
            }
            else
            {
                State(eState.S_FAIL_JNI)
            }
        }
    }

    private fun UploadToServerStart()
    {
        eLog.DEBUG("eOperationFileUpload", "[UploadToServerStart]")

        // Prevents a duplicate upload when both the resume path and a native start event, or a
        // restart, reach this method.
        if (uploadManagerId != null)
        {
            eLog.DEBUG("eOperationFileUpload", "[UploadToServerStart] upload already started - skip new start")
            return
        }

        uploadManagerId = eCore.Get().FileTransferControl().uploadManager.Start(this.id,
            encryptedFilePath, sasToken, partnerUidTRI, fileName!!)

        // A null id means the manager did not start. Native code is told and the operation fails
        // as S_FAIL_PREPARE whether or not that notification succeeds.
        if (uploadManagerId == null)
        {
            eLog.ERROR("eOperationFileUpload", "[UploadToServerStart] start failed")
            if (!eCore.EventSend(eJNIEventFileTransferUploadToServerFailed(id, "")))
            {
                eLog.ERROR("eOperationFileUpload", "[UploadToServerStart] send to JNI failed")
            }

            State(eState.S_FAIL_PREPARE)

            return
        }

        // The started notice and the move to S_TRANSFERRING run later on the UI thread, after this
        // method has already returned.
        eUtilsUiThread.Post {
            if (!eCore.EventSend(eJNIEventFileTransferUploadToServerStarted(id)))
            {
                eLog.ERROR("eOperationFileUpload", "[UploadToServerStart] start send to jni failed")
                State(eState.S_FAIL_JNI)
            }
            else
            {
                State(eState.S_TRANSFERRING)
            }
        }
    }

    private fun OnStateStopping()
    {
        eLog.DEBUG("eOperationFileUpload", "[OnStateStopping]")

        // Performs the same cleanup as Stop, then sends a USER_CANCEL event so native code can
        // abandon the transfer.
        uploadManagerId?.let {
            eCore.Get().FileTransferControl().uploadManager.Stop(it)
        }

        val cache = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/cache/" + "copy/" + fileCopyFolderName)
        eUtilsFile.RecursiveDelete(cache)

        val event = eJNIEventFileTransferUploadCancel()
        event.id = id
        event.partnerUidTRI = partnerUidTRI
        event.transferId = transferId
        event.reason = eFileUploadCancelReason.USER_CANCEL.ToValue()

        if (!eCore.EventSend(event))
        {
            eLog.ERROR("eOperationFileUpload", "[OnStateStopping] failed")
        }

        // Entering S_STOPPED runs OnComplete through State.
        State(eState.S_STOPPED);
    }

    /**
     * OPERATION OWNER
     */

    override fun OnOperationComplete(_operation: eOperation)
    {
        // Takes the prepared file details from the sub-operation. fileName stays null and fileSize
        // is 0 when no display info is available.
        if (_operation is eSubOperationFileUploadPrepare)
        {
            fileName = _operation.FileDisplayInfo()?.fileName
            fileSize = _operation.FileDisplayInfo()?.fileSize ?: 0L
            fileCopyFolderName = _operation.FileCopyFolder()
            fileType = _operation.FileType()
            fileThumbnailData = _operation.Thumbnail()

            State(eState.S_STARTING_PREPARE_SEND_WAIT)
        }
        // The sub-operation reference is cleared for any operation that reports, not only the
        // prepare one.
        subOperation = null
    }

    override fun OnOperationFail(_operation: eOperation)
    {
        if (_operation is eSubOperationFileUploadPrepare)
        {
            // Only a prepare failure fails this upload, while reports from any other operation
            // just clear the reference.
            State(eState.S_FAIL_PREPARE)
        }
        subOperation = null
    }

    /**
     * INFO
     */

    fun FileName() : String?
    {
        return fileName
    }

    fun FileSize() : Long
    {
        return fileSize
    }

    fun StartFailReason() : eFileUploadStartResult
    {
        // Returns SUCCESS unless native code has reported a failed start through
        // OnJNIEventStartResult.
        return startFileReason
    }
}
