/*
 * Wraps one Android DownloadManager download that is tied to an app operation id. It either
 * enqueues a new request built from source and destination URIs or re-attaches to a download id
 * that already exists. StateUpdate reads the download's row and passes progress, completion or
 * failure to the matching download operation, found through the file-transfer control, each posted
 * to the UI thread. Stop removes the download from DownloadManager. The download id is set only by
 * Start or by the second constructor.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_download

import android.app.DownloadManager
import android.database.Cursor
import android.net.Uri
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionLong
import com.im.stealthtalk.ui.utils.extentions.eExtensionLong.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eFileDownloader {
    companion object {}

    // Variables
    // Private Variables
    private var operationId: Int = Int.INVALID_ID
    private var downloadManagerId: Long = Long.INVALID_ID
    private var src: Uri? = null
    private var dst: Uri? = null

    // Methods
    // Public
    constructor(operationId: Int, _src: Uri, _dst: Uri) {
        this.operationId = operationId
        src = _src
        dst = _dst
    }
    /**
     * Used to re-attach to a known download. src and dst stay null here, and Start returns this id
     * directly when it is valid.
     */
    constructor(operationId: Int, downloadManagerId: Long) {
        this.operationId = operationId
        this.downloadManagerId = downloadManagerId
    }

    fun Start(): Long {
        // Calling Start again, or starting a re-attached download, returns the existing id and
        // never enqueues a second request.
        if(eExtensionLong.IsValidId(downloadManagerId)) {
            return downloadManagerId
        }
        // Any failure to build or enqueue the request is logged and swallowed, which leaves the id
        // invalid so callers can detect it with IsValidId.
        try {
            eLog.DEBUG("eFileDownloader", "[Start][$operationId] src/$src, dst/$dst")
            val dmRequest = DownloadManager.Request(src)
            dmRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            dmRequest.setAllowedOverMetered(true)
            dmRequest.setAllowedOverRoaming(true)
            dmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            dmRequest.setDestinationUri(dst)

            downloadManagerId = eUtilsAppServices.DownloadManager().enqueue(dmRequest)
        } catch (e: Exception) {
            eLog.ERROR("eFileDownloader", "[Start][$operationId] failed - ${e.localizedMessage}")
        }
        eLog.DEBUG("eFileDownloader", "[Start][$operationId] downloadManagerId/$downloadManagerId")
        return downloadManagerId
    }

    fun Stop() {
        eLog.DEBUG("eFileDownloader", "[Stop][$operationId] downloadManagerId/$downloadManagerId")
        eUtilsAppServices.DownloadManager().remove(downloadManagerId)
    }

    fun StateUpdate() {
        var cursorToClose: Cursor? = null
        try {
            eLog.DEBUG("eFileDownloader", "[StateUpdate][$operationId]")
            val dmQuery = DownloadManager.Query()
            dmQuery.setFilterById(downloadManagerId)

            val dmCursor = eUtilsAppServices.DownloadManager().query(dmQuery)
            cursorToClose = dmCursor
            // When no row exists for this id, the operation is left untouched.
            if (dmCursor.moveToFirst()) {
                val bytesDnldColIndex = dmCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val bytesTotalColIndex = dmCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val statusColIndex = dmCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val reasonColIndex = dmCursor.getColumnIndex(DownloadManager.COLUMN_REASON)

                // getColumnIndex reports a missing column as -1. If any index equals the invalid
                // id, the update stops before anything is read.
                val INVALID_ID = Int.INVALID_ID
                if (
                    bytesDnldColIndex == INVALID_ID ||
                    bytesTotalColIndex == INVALID_ID ||
                    statusColIndex == INVALID_ID ||
                    reasonColIndex == INVALID_ID
                ) {
                    return
                }

                val bytesDnld = dmCursor.getLong(bytesDnldColIndex)
                val bytesTotal = dmCursor.getLong(bytesTotalColIndex)
                val status = dmCursor.getInt(statusColIndex)
                val reason = dmCursor.getInt(reasonColIndex)
                eLog.DEBUG("eFileDownloader", "[StateUpdate][$operationId] status/$status, bytesDownloaded/$bytesDnld, bytesTotal/$bytesTotal")
                when (status) {
                    DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                        val downloadOperation =
                            eCore.Get().FileTransferControl().OperationDownloadFind(operationId)
                        // Progress is skipped while the total is not positive, which also avoids
                        // dividing by zero. For example, 512 of 2048 bytes gives (512*100)/2048 =
                        // 25 percent.
                        if (null != downloadOperation && bytesTotal > 0) {
                            eUtilsUiThread.Post {
                                downloadOperation.DownloadProgressUpdate(((bytesDnld.toFloat() * 100) / bytesTotal.toFloat()).toInt())
                            }
                        }
                    }
                    DownloadManager.STATUS_PAUSED -> {
                        // For these reasons a paused download is only logged. Nothing is reported
                        // to the operation, and polling continues.
                        if (
                            reason == DownloadManager.PAUSED_QUEUED_FOR_WIFI ||
                            reason == DownloadManager.PAUSED_UNKNOWN ||
                            reason == DownloadManager.PAUSED_WAITING_FOR_NETWORK ||
                            reason == DownloadManager.PAUSED_WAITING_TO_RETRY
                        ) {
                            eLog.DEBUG("eFileDownloader", "[StateUpdate][$operationId] pause reason/$reason")
                        }
                    }
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        val downloadOperation =
                            eCore.Get().FileTransferControl().OperationDownloadFind(operationId)
                        if (null != downloadOperation) {
                            // Completion is posted with a 50 ms delay, while progress and failure
                            // are posted at once. Polling keeps running until the download leaves
                            // the manager's list, so every poll that sees the success status posts
                            // this again.
                            eUtilsUiThread.PostDelayed({ downloadOperation.DownloadComplete() }, 50)
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        val downloadOperation =
                            eCore.Get().FileTransferControl().OperationDownloadFind(operationId)
                        if (null != downloadOperation) {
                            // The DownloadManager reason code is passed through unchanged.
                            eUtilsUiThread.Post { downloadOperation.DownloadFailed(reason) }
                        }
                    }
                }
            }
        } catch(e: Exception) {
            eLog.ERROR("eFileDownloader", "[StateUpdate] ${e.localizedMessage}")
        } finally {
            // Errors are only logged. This finally block still closes the cursor, including after
            // the early return for a missing column.
            cursorToClose?.close()
        }
    }

    fun DownLoadManagerId(): Long { return downloadManagerId }
}
