/*
 * Coordinates file uploads, downloads and exports by keeping a registry of running transfer
 * operations, each created with this control as its owner. Calls from the app and native events
 * build an operation, start it, and register it only when Start succeeds; an operation that fails
 * to start is stopped and dropped. Some native events are handled here: initialisation, monthly
 * limits, resumed uploads and downloads, and history clears. Every other native event is passed to
 * each registered operation. Operations leave the registry only through the owner callbacks
 * OnOperationComplete and OnOperationFail; Init wipes the cache tree and recreates the working
 * folders, and Done stops everything and resets the limit state.
 */
package com.im.stealthtalk.api.controls.file_transfer

import android.net.Uri

import com.im.stealthtalk.api.controls.file_transfer.file_download.eFileDownloadManager
import com.im.stealthtalk.api.controls.file_transfer.file_download.eOperationFileDownload
import com.im.stealthtalk.api.controls.file_transfer.file_export.eOperationFileExport
import com.im.stealthtalk.api.controls.file_transfer.file_export.eOperationFileExportOpen
import com.im.stealthtalk.api.controls.file_transfer.file_upload.eFileUploadManager
import com.im.stealthtalk.api.controls.file_transfer.file_upload.eOperationFileUpload
import com.im.stealthtalk.api.controls.file_transfer.file_upload.enums.eFileUploadCancelReason
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferLimitsUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadCancelByHistoryClear
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStartFromAzure
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferLimitsUpdate
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadCancel
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStartToServer
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

import java.io.File

class eFileTransferControl : eOperationOwner {

    /**
     * Folder paths are relative to eUtilsEnvironment.PATH_STORAGE_EXTERNAL, and every cache/
     * folder sits under the single cache root that CacheClear deletes.
     */
    companion object {
        const val FOLDER_FILE_TRANSFER_DOWNLOAD = "file_transfer/download"
        const val FOLDER_FILE_TRANSFER = "file_transfer"
        const val FOLDER_CACHE_FILE_COPY = "cache/copy"
        const val FOLDER_CACHE_FILE_DOWNLOADING = "cache/downloading"
        const val FOLDER_CACHE_FILE_EXTRACTING = "cache/extracting"
        const val FOLDER_CACHE_FILE_EXTRACTED = "cache/extracted"
        const val FOLDER_CACHE_FILE_EXTRACTED_MEDIA = "cache/extracted_media"

        @JvmStatic
        fun CacheClear() {
            // Removes the whole cache root, including copy, downloading, extracting, extracted and
            // extracted_media, so the folders must be recreated afterwards, as Init does through
            // CheckInternalFolders.
            val cacheFolder = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + File.separator + "cache")
            eUtilsFile.RecursiveDelete(cacheFolder)
        }

        /**
         * Looks up an already extracted file for a transfer without creating anything, and returns
         * null when the file is absent.
         */
        @JvmStatic
        fun FileForExtractedFileTransfer(_transferId: Int, _fileName: String): File? {
            // Builds PATH_STORAGE_EXTERNAL/cache/extracted/<transferId>/<fileName>, one subfolder
            // per transfer; for example, transfer 42 with "a.jpg" gives
            // <external>/cache/extracted/42/a.jpg.
            val fileTransferExtractedPath = String.format(
                "%s%s%s%s%d%s%s",
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                File.separator,
                FOLDER_CACHE_FILE_EXTRACTED,
                File.separator,
                _transferId,
                File.separator,
                _fileName
            )
            val fileTransferFileExtractedPath = File(fileTransferExtractedPath)
            return if (!fileTransferFileExtractedPath.exists()) null else fileTransferFileExtractedPath
        }
    }

    // isNativeControlInitialised - if control was initialised by NATIVE events
    private var isNativeControlInitialised: Boolean = false

    // currentMonthTransferredBytes - Текущее число отправленных байт в этом месяце
    var currentMonthTransferredBytes: Long = 0
        private set

    // limitRenewDt - Дата в следующем месяце с которой можно снова отправлять файлы согласно
    // установленному лимиту в тарифном плане
    var limitRenewDt: Long = 0
        private set

    // isNativeLimitsUpdated - Если лимиты обновляются после подключения (JNI events FileTransferLimitsUpdate)
    private var isNativeLimitsUpdated: Boolean = false

    val uploadManager = eFileUploadManager()
    val downloadManager = eFileDownloadManager()

    // operations - operation list
    private val operations = mutableListOf<eOperationFileTransfer>()

    // operationIdGenerator - operation id generator
    private var operationIdGenerator = 1000000

    // Methods

    fun Init() {
        // The order matters: the cache is deleted first and the working folders are recreated
        // second, so a new session starts with empty but existing folders.
        CacheClear()
        CheckInternalFolders()
    }

    /**
     * Stops every registered operation and clears the native flags and limit values, so
     * IsNativeLimitsUpdated reports false until the next limits event. The list itself is not
     * cleared here, because entries leave it through the owner callbacks.
     */
    fun Done() {
        for (operation in operations)
            operation.Stop()

        isNativeControlInitialised = false
        isNativeLimitsUpdated = false
        currentMonthTransferredBytes = 0
        limitRenewDt = 0
    }

    /**
     * Upload
     */

    // Возвращает id операции - освобождать не нужно по завершению
    // или INVALID_ID - когда образовалась ошибка
    fun UploadStart(_account: Int, _fileUri: Uri): Int {
        eLog.DEBUG(
            "eFileTransferControl",
            "[UploadStart]"
        )
        // The id is taken from the generator before Start runs, so it is used up even when the
        // start fails.
        val operation = eOperationFileUpload(
            this,
            ++operationIdGenerator,
            _account,
            _fileUri
        )
        // An operation that fails to start is stopped before being discarded and never enters
        // operations, so the caller gets INVALID_ID and has nothing to release.
        if (!operation.Start()) {
            operation.Stop()
            return Int.INVALID_ID
        } else
            operations.add(operation)

        return operation.id
    }

    fun OperationUploadFind(_id: Int): eOperationFileUpload? {
        val operationFind = operations.firstOrNull { it.id == _id }
        // Returns null both when no operation has this id and when the matching one is not an
        // upload.
        return if (operationFind is eOperationFileUpload) operationFind else null
    }

    fun UploadStop(_id: Int) {
        eLog.DEBUG(
            "eFileTransferControl",
            "[UploadStop] _id/$_id"
        )

        // Matches by operation id on any operation kind, not only uploads, and an unknown id does
        // nothing.
        val operation = operations.firstOrNull { it.id == _id }
        operation?.Cancel()
    }

    fun UploadCancelByTransferId(_transferId: Int, _partnerUidTRI: Int) {
        // When no local operation holds this transfer, the cancel is forwarded to the native side
        // instead, so a transfer the app side does not track can still be cancelled.
        val operation = operations.firstOrNull { it.TransferId() == _transferId }
        if (operation != null)
            operation.Cancel()
        else {
            eLog.DEBUG(
                "eFileTransferControl",
                "[UploadCancelByTransferId] "
            )
            // The event carries INVALID_ID as its operation id because no local operation exists,
            // together with the user-cancel reason; a failed send is only logged.
            val jniEventUploadCancel = eJNIEventFileTransferUploadCancel()
            jniEventUploadCancel.id = Int.INVALID_ID
            jniEventUploadCancel.transferId = _transferId
            jniEventUploadCancel.partnerUidTRI = _partnerUidTRI
            jniEventUploadCancel.reason = eFileUploadCancelReason.USER_CANCEL.ToValue()

            if (!eCore.EventSend(jniEventUploadCancel))
                eLog.ERROR(
                    "eFileTransferControl",
                    "[UploadCancelByTransferId] failed"
                )
        }
    }

    fun UploadRestart(_transferId: Int) {
        eLog.DEBUG(
            "eFileTransferControl",
            "[UploadRestart] _transferId/$_transferId"
        )
        val operation = operations.firstOrNull { it.TransferId() == _transferId }

        if (operation != null) {
            eLog.DEBUG(
                "eFileTransferControl",
                "[UploadRestart] operation found"
            )

            // Only an upload operation is restarted; a missing operation or one of another kind
            // leaves the call with no effect beyond the log lines.
            if (operation is eOperationFileUpload) {
                operation.UploadRestart()
            }
        }
    }

    /**
     * Download
     */

    fun DownloadStart(_transferId: Int, _partnerUidTRI: Int, _fileName: String, _historyToken: Int, _fileSize: Long) {
        eLog.DEBUG(
            "eFileTransferControl",
            "[DownloadStart] _uidTRI/$_partnerUidTRI, _transferId/$_transferId"
        )

        // An operation of any kind that already holds this transfer id blocks a new download, so
        // one transfer cannot be downloaded twice at once.
        val operationFind = operations.firstOrNull {
            it.TransferId() == _transferId
        }
        if (operationFind != null) {
            eLog.ERROR(
                "eFileTransferControl",
                "[DownloadStart] operation exist"
            )
            return
        }

        val operationDownload = eOperationFileDownload(
            this,
            ++operationIdGenerator,
            _transferId,
            _partnerUidTRI,
            _fileName,
            _historyToken,
            _fileSize
        )
        // As with uploads, only a started download is registered, while one that fails to start is
        // stopped and dropped; nothing is returned to the caller either way.
        val started = operationDownload.Start()
        if (!started)
            operationDownload.Stop()
        else
            operations.add(operationDownload)
    }

    fun DownloadCancel(_transferId: Int) {
        // Cancels the first operation with this transfer id, whatever its kind, and an unknown
        // transfer id does nothing.
        val operation = operations.firstOrNull { it.TransferId() == _transferId }
        operation?.Cancel()
    }

    fun OperationDownloadFind(_id: Int): eOperationFileDownload? {
        val result = operations.firstOrNull { it.id == _id }
        return if (result is eOperationFileDownload) result else null
    }

    /**
     * Compares the id reported by the download manager with each download operation's
     * DownloadManagerId; other operation kinds never match, and an unmatched id is ignored.
     */
    fun DownloadCompleted(_downloadManagerId: Long) {
        val file = operations.firstOrNull {
            if (it is eOperationFileDownload) {
                it.DownloadManagerId() == _downloadManagerId
            } else false
        }
        if (file is eOperationFileDownload)
            file.DownloadComplete()
    }

    fun ExportAndOpenDownloadedFile(
        _transferId: Int,
        _partnerUidTRI: Int,
        _fileName: String,
        _fileSize: Long,
        _historyToken: Int
    ) {
        eLog.DEBUG(
            "eFileTransferControl",
            "[ExportAndOpenDownloadedFile] "
        )

        // Only the first operation with this transfer id is checked, and a new export-and-open
        // starts unless that first match is itself an export-and-open, so a running download for
        // the same transfer does not block it.
        val operationFind = operations.firstOrNull { it.TransferId() == _transferId}
        if (operationFind != null && operationFind is eOperationFileExportOpen)
            return

        eLog.DEBUG(
            "eFileTransferControl",
            "[ExportAndOpenDownloadedFile] start"
        )

        val operation = eOperationFileExportOpen(
            this,
            ++operationIdGenerator,
            _transferId,
            _partnerUidTRI,
            _fileName,
            _fileSize,
            _historyToken
        )
        if (!operation.Start())
            operation.Stop()
        else
            operations.add(operation)
    }

    fun ExportDownloadedFile(_transferId: Int, _partnerUidTRI: Int, _fileName: String, _fileSize: Int) {
        eLog.DEBUG(
            "eFileTransferControl",
            "[ExportDownloadedFile] "
        )

        // Same rule as ExportAndOpenDownloadedFile, except that only a plain export operation as
        // the first match blocks a new one.
        val operationFind = operations.firstOrNull { it.TransferId() == _transferId}
        if (operationFind != null && operationFind is eOperationFileExport)
            return

        eLog.DEBUG(
            "eFileTransferControl",
            "[ExportDownloadedFile] start"
        )

        val operation = eOperationFileExport(
            this,
            ++operationIdGenerator,
            _transferId,
            _partnerUidTRI,
            _fileName,
            _fileSize
        )
        if (!operation.Start())
            operation.Stop()
        else
            operations.add(operation)
    }

    /**
     * An invalid uid acts as a wildcard and stops every upload and download, while export
     * operations are never stopped here.
     */
    fun StopOperationsWithPartner(_uidTRI: Int) {
        for (operation in operations) {
            if (operation is eOperationFileUpload)
                if (operation.partnerUidTRI == _uidTRI || eExtensionsInt.IsNotValidId(_uidTRI))
                    operation.Stop()

            if (operation is eOperationFileDownload)
                if (operation.partnerUidTRI == _uidTRI || eExtensionsInt.IsNotValidId(_uidTRI))
                    operation.Stop()
        }
    }

    /**
     * Events/Jobs
     */

    fun OnJNIEventHandle(_event: eJNIEvent) {
        // Known native event types go to the control's own handlers, and every other event is
        // offered to each registered operation, which decides whether it applies.
        when (_event.type) {
            5000 -> OnJNIEventControlInitialised()
            5001 -> OnJNIEventLimitsUpdate(
                _event.Cast<eJNIEventFileTransferLimitsUpdate>()
            )
            5104 -> OnJNIEventUploadStart(
                _event.Cast<eJNIEventFileTransferUploadStartToServer>()
            )
            5301 -> OnJNIEventDownloadStart(
                _event.Cast<eJNIEventFileTransferDownloadStartFromAzure>()
            )
            5307 -> OnJNIEventCancelDownloadByHistoryClear(
                _event.Cast<eJNIEventFileTransferDownloadCancelByHistoryClear>()
            )
            else -> {
                for (operation in operations)
                    operation.OnJNIEventHandle(_event)
            }
        }
    }

    private fun OnJNIEventControlInitialised() {
        isNativeControlInitialised = true
    }

    private fun OnJNIEventLimitsUpdate(_event: eJNIEventFileTransferLimitsUpdate) {
        // The values are stored before the flag is set and the app event is sent, so listeners
        // that read currentMonthTransferredBytes and limitRenewDt see the new numbers.
        currentMonthTransferredBytes = _event.filesSizeCurrentUsed
        limitRenewDt = _event.nextFilesSizeUsedResetDt

        eLog.DEBUG(
            "eFileTransferControl",
            "[OnJNIEventLimitsUpdate] currentMonthTransferredBytes/$currentMonthTransferredBytes" +
                    ", limitRenewDt/$limitRenewDt")

        isNativeLimitsUpdated = true

        eEventRouter.Send(eEventFileTransferLimitsUpdate())
    }

    private fun OnJNIEventUploadStart(_eventUpload: eJNIEventFileTransferUploadStartToServer) {
        // If an operation with the event's id is already registered, the event is forwarded to it;
        // otherwise an upload is rebuilt from stored data.
        val operation: eOperation? = operations.firstOrNull {
            it.id == _eventUpload.id
        }
        if (operation != null)
            operation.OnJNIEventHandle(_eventUpload)
        else {
            // Without a file name no operation is rebuilt and the event is dropped.
            if (_eventUpload.fileName == null) return

            // The rebuilt operation reuses the native id instead of taking one from
            // operationIdGenerator, so later events carrying that id find it.
            val operationUpload = eOperationFileUpload(
                this,
                _eventUpload.id,
                _eventUpload.partnerUidTRI
            )
            val started = operationUpload.StartFromDB(_eventUpload)
            if (!started)
                operationUpload.Stop()
            else
                operations.add(operationUpload)
        }
    }

    private fun OnJNIEventDownloadStart(_eventDownload: eJNIEventFileTransferDownloadStartFromAzure) {
        val operation: eOperation? = operations.firstOrNull { it.id == _eventDownload.id }
        if (operation != null)
            operation.OnJNIEventHandle(_eventDownload)
        else {
            // Follows the same pattern as uploads; the null check here is what lets the fileName!!
            // below pass.
            if (_eventDownload.fileName == null) return

            val operationDownload = eOperationFileDownload(
                this,
                _eventDownload.id,
                _eventDownload.transferId,
                _eventDownload.partnerUidTRI,
                _eventDownload.fileName!!,
                _eventDownload.historyItemUid,
                _eventDownload.fileSize
            )
            val started = operationDownload.StartFromDB(_eventDownload)
            if (!started)
                operationDownload.Stop()
            else
                operations.add(operationDownload)
        }
    }

    private fun OnJNIEventCancelDownloadByHistoryClear(_jniEvent: eJNIEventFileTransferDownloadCancelByHistoryClear) {
        // The matching downloads are collected into a separate list first, so the stopping loop
        // does not iterate operations itself. Uploads and exports with the same partner keep
        // running.
        val operations2delete = operations.filter {
            it is eOperationFileDownload && it.partnerUidTRI == _jniEvent.uidTRI
        }

        for (operation in operations2delete)
            operation.Stop()
    }

    /**
     * Removes by id rather than by reference, and operations of other types reported to this owner
     * are ignored.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        if (_operation is eOperationFileTransfer) {
            eLog.DEBUG(
                "eFileTransferControl",
                "[OnOperationComplete] id/" + _operation.id + ", fileTransferId/" + _operation.TransferId())
            operations.removeAll { it.id == _operation.id }
        }
    }

    override fun OnOperationFail(_operation: eOperation) {
        if (_operation is eOperationFileTransfer) {
            eLog.DEBUG(
                "eFileTransferControl",
                "[OnOperationFail] id/" + _operation.id + ", fileTransferId/" + _operation.TransferId())

            operations.removeAll { it.id == _operation.id }
        }
    }

    fun IsNativeLimitsUpdated(): Boolean {
        return isNativeLimitsUpdated
    }

    /**
     * Recreates the working folders after CacheClear without checking the results of mkdirs; if
     * one call throws, the error is logged and the folders after it are skipped.
     */
    private fun CheckInternalFolders() {
        try {
            var folder = File(
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                FOLDER_CACHE_FILE_COPY
            )
            folder.mkdirs()

            folder = File(
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                FOLDER_CACHE_FILE_DOWNLOADING
            )
            folder.mkdirs()

            folder = File(
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                FOLDER_CACHE_FILE_EXTRACTING
            )
            folder.mkdirs()

            folder = File(
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                FOLDER_CACHE_FILE_EXTRACTED
            )
            folder.mkdirs()

            folder = File(
                    eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                    FOLDER_CACHE_FILE_EXTRACTED_MEDIA
            )
            folder.mkdirs()

            folder = File(
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                FOLDER_FILE_TRANSFER_DOWNLOAD
            )
            folder.mkdirs()

        }
        catch (e: Exception) {
            eLog.ERROR(
                "eFileTransferControl",
                "[CheckInternalFolders] " + e.localizedMessage
            )
        }
    }


}
