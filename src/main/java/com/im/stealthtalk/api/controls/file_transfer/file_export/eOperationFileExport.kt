/*
 * Runs one export of a received file through the native layer and reports the outcome to the chat
 * UI. Start sends an export request tagged with this operation's id. After that, JNI events are
 * handled only when their id matches that id. Progress is passed on as extract progress for the
 * history item. A start failure shows a localized alert, posts an extract-failed event and fails
 * the operation. Completion moves the exported file from its extracting path to a per-transfer
 * extracted path, updates the chat history item, and then completes.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_export

import android.net.Uri
import com.im.stealthtalk.api.controls.file_transfer.eOperationFileTransfer
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractComplete
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractFailed
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractProgressUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferExportComplete
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferExportStart
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferExportStartFiled
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferProgressUpdate
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsFilePath
import java.io.File

class eOperationFileExport (
    _owner : eOperationOwner,
    id : Int,
    transferId : Int,
    private val partnerUidTRI : Int,
    private val fileName : String,
    private val historyItemUid : Int)
    : eOperationFileTransfer(_owner, id) {

    companion object;

    /**
     * Holds the last progress value reported by native code. It is forwarded unchanged; on
     * completion, 1f is sent directly instead of this field.
     */
    private var decryptingProgress : Float = 0f

    // //////////////////////////////////////////////////////////////////////
    // Init
    // //////////////////////////////////////////////////////////////////////

    init {
        // The constructor parameter shares its name with the inherited transferId property, so
        // this. is needed to store the value on the base.
        this.transferId = transferId
    }

    // //////////////////////////////////////////////////////////////////////
    // Operation control
    // //////////////////////////////////////////////////////////////////////

    override fun Start() : Boolean{
        // The native request goes out only after the base operation has accepted the start. If the
        // base refuses, nothing is sent and the caller gets false.
        if (super.Start()) {
            OnStart()
            return true
        }
        return false
    } //Start


    private fun OnStart() {
        // The id travels with the request so that later JNI events can be matched back to this
        // operation. A false send result is only logged here.
        if (!eCore.EventSend(eJNIEventFileTransferExportStart(id, transferId, partnerUidTRI, historyItemUid, fileName)))
            eLog.ERROR("eOperationFileExport", "[ExportDownloadedFile] failed")
    } //OnStart

    // //////////////////////////////////////////////////////////////////////
    // JNI events and dispatch
    // //////////////////////////////////////////////////////////////////////

    override fun OnJNIEventHandle (_event : eJNIEvent) {
        // 5200: progress update, 5501: export start failed, 5502: export complete
        when (_event.type) {
            // Every handler checks the event id itself, because events for other operations of the
            // same types also arrive here.
            5200 -> OnJNIEventProgressUpdate(_event.Cast<eJNIEventFileTransferProgressUpdate>())
            5501 -> OnJNIEventExportStartFailed(_event.Cast<eJNIEventFileTransferExportStartFiled>())
            5502 -> OnJNIEventExportComplete(_event.Cast<eJNIEventFileTransferExportComplete>())
            else -> super.OnJNIEventHandle(_event)
        }
    } //OnJNIEventHandle


    private fun OnJNIEventExportStartFailed (_event : eJNIEventFileTransferExportStartFiled) {
        eLog.DEBUG("eOperationFileExport", "[OnJNIEventExportStartFailed] _event.id/" + _event.id + ", id/" + id)
        // Events carrying another operation's id are only logged and otherwise ignored.
        if (_event.id == id) {
            val errorMessage = eLocalizationControl.Get("file_transfer_error_file_export_start_failed")
            // The localized text is used as a format string whose argument is the file name
            // reported by native code. The router event below uses this operation's own fileName
            // instead.
            eCore.ShowAlarm(String.format(errorMessage, _event.fileName))
            eEventRouter.Send(eEventFileTransferExtractFailed(transferId, fileName))
            // OnFail is called after the alert and the failed event, so listeners already know
            // about the failure when the operation ends.
            OnFail()
        }
    } //OnJNIEventExportStartFailed


    private fun OnJNIEventProgressUpdate (_event : eJNIEventFileTransferProgressUpdate) {
        if (id == _event.id) {
            // The progress is sent keyed by partner and history item, so the UI can find the
            // matching chat row.
            decryptingProgress = _event.progress
            eLog.DEBUG("eOperationFileExport", "[OnJNIEventProgressUpdate][$id] progress/$decryptingProgress")
            eEventRouter.Send(eEventFileTransferExtractProgressUpdate(partnerUidTRI, historyItemUid, decryptingProgress))
        }
    } //OnJNIEventProgressUpdate


    private fun OnJNIEventExportComplete(_event : eJNIEventFileTransferExportComplete) {
        eLog.DEBUG("eOperationFileExport", "[OnJNIEventExportComplete] _event.id/" + _event.id + ", id/" + id)
        if (_event.id == id) {
            // Progress is forced to full before the move, so the row shows 100% even if the last
            // progress event reported less.
            eEventRouter.Send(eEventFileTransferExtractProgressUpdate(partnerUidTRI, historyItemUid, 1f))
            // The source path depends only on fileName, while the destination also depends on
            // transferId. Two transfers named "a.pdf" therefore end up in different extracted
            // folders.
            val oldFile = File(eUtilsFilePath.FileTransferExtracting(fileName))
            val destinationFile = File(eUtilsFilePath.FileTransferExtracted(transferId, fileName))
            // Creates the per-transfer folder. Its result is not checked; a failure shows up as a
            // failed move below.
            destinationFile.parentFile?.mkdirs()
            // The history update and the complete event happen only after a successful move. A
            // failed move fails the operation without sending an extract-failed event.
            if (eUtilsFile.FileMove(oldFile, destinationFile)) {
                HistoryItemUpdate(destinationFile)
                eEventRouter.Send(eEventFileTransferExtractComplete(partnerUidTRI, historyItemUid))
                OnComplete()
            } else {
                eLog.ERROR("eOperationFileExport", "[OnJNIEventExportComplete] fail move file")
                OnFail()
            }
        }
    } //OnJNIEventExportComplete


    /**
     * Looks up the chat item by partner and item uid. If there is no session, no item, or the item
     * is not an eChatItemFile, nothing changes.
     */
    private fun HistoryItemUpdate (_file : File) {
        val session = eCore.Get().HistoryControl().SessionFind(partnerUidTRI)
        val item = session?.items?.Find(historyItemUid)
        if (item is eChatItemFile) {
            // A GIF preview type is kept only if the moved file really is a GIF. Otherwise it is
            // downgraded to unsupported, so no internal preview is attempted.
            if (item.previewInfo.previewType == eUtilsFile.ePreviewType.PT_GIF)
                if (!eUtilsFile.IsGif(Uri.fromFile(_file))) {
                    item.previewInfo.previewType = eUtilsFile.ePreviewType.PT_UNSUPPORTED
                }
            // Only previewable items get the file Uri and the EXTRACTED state. Unsupported items
            // keep their previous Uri and state, which eOperationFileExportOpen relies on when
            // choosing a viewer.
            if (item.previewInfo.previewType != eUtilsFile.ePreviewType.PT_UNSUPPORTED) {
                eLog.DEBUG("eOperationFileExport", "[OnJNIEventExportComplete] internal preview available")
                item.previewInfo.fileUri = Uri.fromFile(_file)
                item.fileTransferState = eFileTransferState.EXTRACTED
                // GIFs additionally get their preview built from the extracted file and a forced
                // refresh of the history item.
                if (item.previewInfo.previewType == eUtilsFile.ePreviewType.PT_GIF) {
                    item.PreviewExtracted(_file)
                    eCore.Get().HistoryControl().ItemPreviewForceUpdate(item)
                }
            }
        }
    } //HistoryItemUpdate
} //eOperationFileExport
