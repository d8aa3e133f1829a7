/*
 * Carries one received file through its download steps. Start asks the core to begin, and the core
 * answers with event 5301, which DownloadFromServerStart turns into a DownloadManager job or
 * re-attaches to an existing one. The DownloadManager callbacks then report progress, completion
 * or failure. On completion the file is moved into the transfer folder and the core is told.
 * downloadManagerId is the state these steps share: it is -1 while no job exists, and every exit
 * path resets it through DownloaderStop. StartFromDB is a second entry point that skips the start
 * request.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_download

import android.net.Uri

import com.im.stealthtalk.api.controls.file_transfer.eFileTransferControl
import com.im.stealthtalk.api.controls.file_transfer.eOperationFileTransfer
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadCancel
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadFromAzureComplete
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadReceiveSasTokenFailed
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStart
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStartFromAzure
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStartFromAzureStarted
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStartFromAzureStartFailed
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile

import java.io.File

/**
 * Downloads one received file: the core is asked for the address, DownloadManager fetches the
 * encrypted file into cache/downloading, and on completion it is moved to file_transfer/download,
 * where the core takes it over.
 */
class eOperationFileDownload(
    _owner: eOperationOwner,
    id: Int,
    transferId: Int,
    val partnerUidTRI: Int,
    private val fileName: String,
    private val historyItemUid: Int,
    private val fileSize: Long
) : eOperationFileTransfer(_owner, id) {

    /**
     * A value above 0 is a live DownloadManager job id; -1 means none, and DownloaderStop acts
     * only on positive values.
     */
    private var downloadManagerId: Long = -1L
    /**
     * Comes from the core's event; until DownloadFromServerStart sets it, DownloadComplete ignores
     * every call.
     */
    private var encryptedFileName: String? = null

    init {
        // Stores the constructor argument in the inherited transferId, which the start and cancel
        // events carry.
        this.transferId = transferId
    }

    override fun Start(): Boolean {
        if (!super.Start())
            return false
        eLog.DEBUG(TAG, "[Start][$id] transferId/$transferId")
        // The chat item is marked DOWNLOADING only after both the base Start and this send
        // succeed; on either failure it returns false and leaves the item as it was.
        if (!eCore.EventSend(eJNIEventFileTransferDownloadStart(id, partnerUidTRI, transferId, historyItemUid, fileName, fileSize))) {
            eLog.ERROR(TAG, "[Start][$id] failed")
            return false
        }
        ItemStateUpdate(eFileTransferState.DOWNLOADING)
        return true
    }

    /**
     * Resumes a download the core had running before the app restarted.
     */
    fun StartFromDB(_event: eJNIEventFileTransferDownloadStartFromAzure): Boolean {
        // No start event is sent here, because the event passed in already carries what
        // DownloadFromServerStart needs.
        if (!super.Start())
            return false
        eLog.DEBUG(TAG, "[StartFromDB][$id] downloadManagerId/${_event.downloadManagerId}")
        ItemStateUpdate(eFileTransferState.DOWNLOADING)
        return DownloadFromServerStart(_event)
    }

    override fun Stop() {
        // The DownloadManager job is stopped before the base class stops the operation.
        DownloaderStop()
        super.Stop()
    }

    override fun Cancel() {
        eLog.DEBUG(TAG, "[Cancel][$id]")
        DownloaderStop()
        if (!eCore.EventSend(eJNIEventFileTransferDownloadCancel(id, transferId, partnerUidTRI)))
            eLog.ERROR(TAG, "[Cancel][$id] failed")
        // The operation completes even when the cancel event could not be sent.
        OnComplete()
    }

    fun DownloadManagerId(): Long = downloadManagerId

    // DownloadManager callbacks

    fun DownloadProgressUpdate(percent: Int) {
        // Does nothing when the partner's session or the file item is not loaded.
        ItemFind()?.let {
            it.progress = percent
            eEventRouter.Send(eEventChatItemUpdate(it))
        }
    }

    /**
     * Reported by the poller and by the completion broadcast, so it may arrive more than once.
     */
    fun DownloadComplete() {
        // The guard makes repeats harmless: after the first run the operation is completed or
        // stopped, and it also returns while no file name is known yet.
        if (isCompleted || IsStopped() || encryptedFileName == null)
            return
        eLog.DEBUG(TAG, "[DownloadComplete][$id]")
        val from = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "${eFileTransferControl.FOLDER_CACHE_FILE_DOWNLOADING}/$encryptedFileName")
        val to = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "${eFileTransferControl.FOLDER_FILE_TRANSFER_DOWNLOAD}/$encryptedFileName")
        to.parentFile?.mkdirs()
        // A failed move is handled as a download failure with reason -1, so the job is stopped and
        // the core is told it failed.
        if (!eUtilsFile.FileMove(from, to)) {
            DownloadFailed(-1)
            return
        }
        // The id is read before DownloaderStop resets the field to -1, so the complete event
        // carries the real job id.
        val dmId = downloadManagerId
        // The file has left the job's destination, so removing the job deletes nothing.
        DownloaderStop()
        if (!eCore.EventSend(eJNIEventFileTransferDownloadFromAzureComplete(id, dmId)))
            eLog.ERROR(TAG, "[DownloadComplete][$id] failed")
        OnComplete()
    }

    fun DownloadFailed(reason: Int) {
        // Same guard as DownloadComplete, so a failure reported after completion or stop is
        // ignored.
        if (isCompleted || IsStopped())
            return
        eLog.ERROR(TAG, "[DownloadFailed][$id] reason/$reason")
        DownloaderStop()
        eCore.EventSend(eJNIEventFileTransferDownloadStartFromAzureStartFailed(id))
        OnFail()
    }

    // JNI

    override fun OnJNIEventHandle(_event: eJNIEvent) {
        // Each event is matched by its numeric type and cast to its class. A branch acts only when
        // the event's id is this operation's id. Any other type goes to the base class.
        when (_event.type) {
            5301 -> _event.Cast<eJNIEventFileTransferDownloadStartFromAzure>().let {
                if (it.id == id) DownloadFromServerStart(it)
            }
            5306 -> if (_event.Cast<eJNIEventFileTransferDownloadReceiveSasTokenFailed>().id == id) {
                eLog.ERROR(TAG, "[OnJNIEventHandle][$id] no download address")
                OnFail()
            }
            else -> super.OnJNIEventHandle(_event)
        }
    }

    /**
     * Has three outcomes. A positive downloadManagerId re-attaches to that job. A SAS address plus
     * a file name enqueue a new job. Anything else fails the operation.
     */
    private fun DownloadFromServerStart(_event: eJNIEventFileTransferDownloadStartFromAzure): Boolean {
        encryptedFileName = _event.encryptedFileName
        val downloads = eCore.Get().FileTransferControl().downloadManager

        // A job enqueued before a restart is polled again, not enqueued twice.
        if (_event.downloadManagerId > 0) {
            downloadManagerId = downloads.DownLoadStartedAdd(id, _event.downloadManagerId)
            return true
        }

        val sas = _event.sasToken
        if (sas != null && encryptedFileName != null) {
            val dst = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL, "${eFileTransferControl.FOLDER_CACHE_FILE_DOWNLOADING}/$encryptedFileName")
            // Removes any earlier file with that name from the cache folder before DownloadManager
            // writes to it.
            dst.delete()
            downloadManagerId = downloads.FileDownloadStart(id, Uri.parse(sas), Uri.fromFile(dst))
            if (downloadManagerId > 0) {
                // The new job id is reported to the core. A later event that carries it takes the
                // re-attach branch above.
                eCore.EventSend(eJNIEventFileTransferDownloadStartFromAzureStarted(id, downloadManagerId))
                return true
            }
        }

        // Reached when the SAS address or the file name is null, or when no job id above 0 came
        // back.
        eLog.ERROR(TAG, "[DownloadFromServerStart][$id] failed")
        eCore.EventSend(eJNIEventFileTransferDownloadStartFromAzureStartFailed(id))
        OnFail()
        return false
    }

    private fun DownloaderStop() {
        // Can be called any number of times; only the first call after a job starts reaches the
        // DownloadManager.
        if (downloadManagerId > 0)
            eCore.Get().FileTransferControl().downloadManager.FileDownloadStop(downloadManagerId)
        downloadManagerId = -1L
    }

    /**
     * Null when no session exists for the partner or when the item is not a file item.
     */
    private fun ItemFind(): eChatItemFile? =
        eCore.Get().HistoryControl().SessionFind(partnerUidTRI)?.items?.Find(historyItemUid) as? eChatItemFile

    private fun ItemStateUpdate(_state: eFileTransferState) {
        ItemFind()?.let {
            it.fileTransferState = _state
            eEventRouter.Send(eEventChatItemUpdate(it))
        }
    }

    companion object {
        private const val TAG = "eOperationFileDownload"
    }
}
