/*
 * Tracks the media, file and GIF items of one chat session, identified by uidTRI, and exports
 * files out of that session on request. Init prepares the preview folder and cache, registers for
 * router events and tells the native side to start; after that, native item-add events fill three
 * lists and delete or destruct events empty them. Each list change is announced through
 * eEventRouter so views can follow. Export requests create eOperationFileExport operations that
 * this class owns until they report completion or failure. Done reverses Init and stops every
 * running export.
 */
package com.im.stealthtalk.api.controls.history_control.media_manager

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap

import com.im.stealthtalk.api.controls.file_transfer.eFileTransferControl
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.file_transfer.file_export.eOperationFileExport
import com.im.stealthtalk.api.controls.history_control.enums.eSDSType
import com.im.stealthtalk.api.eIdGenerator
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractComplete
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractFailed
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerFileExtracted
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemAddFile
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemAddGif
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemAddMedia
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemRemoveFile
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemRemoveGif
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerItemRemoveMedia
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerStealthModeUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerItemAdd
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerSDSDelete
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerStart
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerStop
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSUpdate
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile

import java.io.File

class eSessionMediaManager(uidTRI: Int, isStealthModeActivated: Boolean) : eOperationOwner, eEventListener {

    // - Members ---------------------------------------------------------------------------------

    private val cache = eSessionMediaManagerCache()

    /**
     * Holds only exports whose Start succeeded; entries leave through OnOperationComplete or
     * OnOperationFail, or all at once in Done.
     */
    private val operations = mutableListOf<eOperationFileExport>()

    val uidTRI: Int = uidTRI

    // internal cache
    private val itemsMedia = mutableListOf<eSessionMediaManagerItem>()
    /**
     * Removal code scans itemsMedia, then itemsFile, then itemsGif and stops at the first list
     * that held the uid.
     */
    private val itemsFile = mutableListOf<eSessionMediaManagerItem>()
    private val itemsGif = mutableListOf<eSessionMediaManagerItem>()

    /**
     * Changes only through StealthModeUpdate, which also broadcasts the new value.
     */
    var isStealthModeActivated: Boolean = isStealthModeActivated
        private set

    // - Methods ---------------------------------------------------------------------------------

    fun Init(): Boolean {
        // Call before any other method: the folder, cache and event registration must exist before
        // native item events start arriving.
        eLog.DEBUG("eSessionMediaManager", "[Init][${uidTRI}]")

        // Creates the folder that holds preview files named by PathForExtractedPreview; the return
        // value is ignored because the folder may already exist.
        File(rootPath).mkdirs()

        cache.Init(uidTRI)

        // event registration
        eEventRouter.Register(this)

        // The result is false only when sending the start event fails; the folder, cache and
        // router registration from the steps above stay in place in that case.
        if (!eCore.EventSend(eJNIEventHistoryMediaManagerStart(uidTRI)))
            return false

        return true
    }

    fun Done() {
        eLog.DEBUG("eSessionMediaManager", "[Done][${uidTRI}]")

        // Unregistering first stops extract events from reaching lists that are about to be
        // cleared.
        eEventRouter.Unregister(this)

        eCore.EventSend(eJNIEventHistoryMediaManagerStop(uidTRI))

        // The lists are emptied without sending remove events for their items.
        itemsMedia.clear()
        itemsFile.clear()
        itemsGif.clear()

        // Every running export is stopped before the list drops its references.
        operations.forEach {
            it.Stop()
        }
        operations.clear()

        cache.Done()
    }

    // - Public Methods --------------------------------------------------------------------------

    fun RemoveItem(itemUid: Int, sdsId: Int, isSecure: Boolean) {
        // Local lists change only when the native delete event was sent. The else-if chain removes
        // the uid from the first list that contains it and sends one matching remove event; an
        // unknown uid changes nothing.
        if (eCore.EventSend(eJNIEventHistoryMediaManagerSDSDelete(uidTRI, sdsId, itemUid, isSecure))) {
            if (itemsMedia.removeAll { it.itemUid == itemUid }) {
                eEventRouter.Send(eEventHistoryMediaManagerItemRemoveMedia(uidTRI, itemUid))
            }
            else if (itemsFile.removeAll { it.itemUid == itemUid }) {
                eEventRouter.Send(eEventHistoryMediaManagerItemRemoveFile(uidTRI, itemUid))
            }
            else if (itemsGif.removeAll { it.itemUid == itemUid }) {
                eEventRouter.Send(eEventHistoryMediaManagerItemRemoveGif(uidTRI, itemUid))
            }
        }
    }

    /**
     * Exports a file on request by uid. Only itemsMedia is searched, and only items of type
     * eSessionMediaManagerItemFile qualify.
     */
    fun ExportFile(itemUid: Int) {
        eLog.DEBUG("eSessionMediaManager", "[ExportFile] _itemUid/${itemUid}")

        val mediaItem = itemsMedia.firstOrNull { it.itemUid == itemUid }
        if (mediaItem is eSessionMediaManagerItemFile) {
            val session = eCore.Get().HistoryControl().SessionFind(uidTRI)
            var item: eChatItemMessage? = null
            session?.items?.let {
                item = it.Find(itemUid)
            }
            // Export is skipped only when the chat item is found, is a file item and is already
            // EXTRACTED; a missing session or chat item still leads to an export.
            if (item != null && item is eChatItemFile) {
                val chatItemFile = item as eChatItemFile
                if (chatItemFile.fileTransferState == eFileTransferState.EXTRACTED) {
                    // Do nothing
                }
                else {
                    // The Boolean result of the private ExportFile is not used here.
                    ExportFile(mediaItem)
                }
            }
            else {
                ExportFile(mediaItem)
            }
        }
    }

    // - eEventListener Methods ------------------------------------------------------------------

    override fun OnEvent(_event: eEvent) {
        // Routes router events by numeric ID, casting to the handler's event type; all other IDs
        // are ignored.
        when (_event.ID()) {
            2005 -> OnEventFileTransferExtractComplete(_event.Cast())
            2006 -> OnEventFileTransferExtractFailed(_event.Cast())
            else -> Unit
        }
    }

    private fun OnEventFileTransferExtractFailed(_event: eEventFileTransferExtractFailed) {
        eLog.DEBUG("eSessionMediaManager", "[OnEventFileTransferExtractFailed] transferId/${_event.transferId}")

        // Matches on the transfer id, while the complete handler below matches on the history item
        // uid; both search only itemsMedia.
        val item = itemsMedia.firstOrNull { it is eSessionMediaManagerItemFile && it.fileTransferId == _event.transferId }
        if (item != null)
            eEventRouter.Send(eEventHistoryMediaManagerFileExtracted(item.itemUid, false))
    }

    private fun OnEventFileTransferExtractComplete(_event: eEventFileTransferExtractComplete) {
        eLog.DEBUG("eSessionMediaManager", "[OnEventFileTransferExtractComplete] itemUid/${_event.historyItemUid}")

        val item = itemsMedia.firstOrNull { it is eSessionMediaManagerItemFile && it.itemUid == _event.historyItemUid }
        if (item != null)
            eEventRouter.Send(eEventHistoryMediaManagerFileExtracted(item.itemUid, true))
    }

    // - JNI Event Methods -----------------------------------------------------------------------

    fun OnJNIEventHandle(_event: eJNIEvent) {
        // Handles the two native event types used here; every other type is passed on to each
        // running export, which must filter out events that are not its own.
        when (_event.type) {
            1952 -> OnJNIEventSDSUpdate(_event.Cast())
            10002 -> OnJNIEventItemAdd(_event.Cast())
            else -> {
                operations.forEach {
                    it.OnJNIEventHandle(_event)
                }
            }
        }
    }

    private fun OnJNIEventSDSUpdate(_event: eJNIEventHistorySessionUserSDSUpdate) {
        // Acts only for this session and when the status equals the ordinal of
        // SDS_STATE_DESTRUCTED, so reordering eChatMessageState changes which status matches.
        if (_event.uidTRI == uidTRI && _event.status == eChatMessageState.SDS_STATE_DESTRUCTED.ordinal) {
            eLog.DEBUG("eSessionMediaManager", "[OnJNIEventSDSUpdate]")

            // Same removal order as RemoveItem, but without a native call because the item was
            // already destroyed there.
            if (itemsMedia.removeAll { it.itemUid == _event.uid }) {
                eEventRouter.Send(eEventHistoryMediaManagerItemRemoveMedia(uidTRI, _event.uid))
            }
            else if (itemsFile.removeAll { it.itemUid == _event.uid }) {
                eEventRouter.Send(eEventHistoryMediaManagerItemRemoveFile(uidTRI, _event.uid))
            }
            else if (itemsGif.removeAll { it.itemUid == _event.uid }) {
                eEventRouter.Send(eEventHistoryMediaManagerItemRemoveGif(uidTRI, _event.uid))
            }
        }
    }

    private fun OnJNIEventItemAdd(_event: eJNIEventHistoryMediaManagerItemAdd) {
        eLog.DEBUG("eSessionMediaManager", "[OnJNIEventItemAdd] uid/${_event.itemUid}, type/${_event.itemType}, fileName/${_event.fileName}")

        // Events for other sessions are dropped.
        if (uidTRI == _event.uidTRI) {
            when (eSDSType.FromValue(_event.itemType)) {
                // IMAGE and GIF both go to ItemImageAdd, which picks the list by checking the
                // preview file.
                eSDSType.IMAGE,
                eSDSType.GIF -> {
                    ItemImageAdd(
                        _event.sdsId,
                        _event.itemUid,
                        _event.isSecure,
                        _event.isOutgoing,
                        _event.dtSent,
                        _event.fileSize
                    )
                }
                eSDSType.FILE -> {
                    // A FILE event without a file name adds nothing.
                    if (_event.fileName != null) {
                        ItemFileAdd(
                            _event.sdsId,
                            _event.itemUid,
                            _event.dtSent,
                            _event.fileName!!,
                            _event.fileSize,
                            _event.isSecure,
                            _event.isOutgoing,
                            _event.fileTransferId
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Adds an image or GIF only when its preview file exists; with no file, no item is stored and
     * no event is sent.
     */
    private fun ItemImageAdd(sdsId: Int, itemUid: Int, isSecure: Boolean, isOutgoing: Boolean, dtSent: Long, fileSize: Long) {
        eLog.DEBUG("eSessionMediaManager", "[ItemImageAdd][${uidTRI}] _itemUid/${itemUid}")

        val file = FileForExtractedPreview(uidTRI, itemUid)

        val item = eSessionMediaManagerItem(
            uidTRI,
            sdsId,
            itemUid,
            isSecure,
            isOutgoing,
            dtSent,
            fileSize,
            false
        )

        if (file != null) {
            val uri = Uri.fromFile(file)
            // eUtilsFile.IsGif decides between itemsGif and itemsMedia.
            if (eUtilsFile.IsGif(uri)) {
                itemsGif.add(item)
                if (isSecure) {
                    // Only secure items cause a re-sort, newest dtSent first; non-secure items are
                    // just appended. For example, with [300, 100], adding a secure item sent at
                    // 200 gives [300, 200, 100].
                    itemsGif.sortByDescending { it.dtSent }
                }

                eEventRouter.Send(eEventHistoryMediaManagerItemAddGif(uidTRI, itemUid))
            } else {
                itemsMedia.add(item)
                if (isSecure) {
                    itemsMedia.sortByDescending { it.dtSent }
                }

                eEventRouter.Send(eEventHistoryMediaManagerItemAddMedia(uidTRI, itemUid))
            }

            // Preview loading into the cache starts after the add event, so listeners added
            // through ListenerAdd may get the bitmap later.
            cache.ItemPreviewLoadToCache(itemUid)
        }
    }

    /**
     * Adds a file item. If there is no file to show, it goes to itemsFile; otherwise it goes to
     * the GIF, media or file list by content check and file name extension.
     */
    private fun ItemFileAdd(sdsId: Int, itemUid: Int, dtSent: Long, fileName: String, fileSize: Long, isSecure: Boolean, isOutgoing: Boolean, fileTransferId: Int) {

        // Starts from the preview file, which is null when the preview is absent.
        var file = FileForExtractedPreview(uidTRI, itemUid)
        // prefer the extracted file transfer when the chat item is already extracted
        eCore.Get().HistoryControl().SessionFind(uidTRI)?.items?.let { items ->
            items.Find(itemUid)?.let { item ->
                if (item is eChatItemFile) {
                    if (item.fileTransferState == eFileTransferState.EXTRACTED) {
                        // A non-null extracted transfer file replaces the preview file as the
                        // source for the checks below.
                        val fileFromFiles = eFileTransferControl.FileForExtractedFileTransfer(item.transferId, item.fileName)
                        if (fileFromFiles != null) {
                            file = fileFromFiles
                        }
                    }
                }
            }
        }

        val item = eSessionMediaManagerItemFile(
            uidTRI,
            sdsId,
            itemUid,
            isSecure,
            isOutgoing,
            dtSent,
            fileSize,
            false,
            fileName,
            fileTransferId
        )

        eLog.DEBUG("eSessionMediaManager", "[ItemFileAdd][$uidTRI][$itemUid][$fileName] isFileExist/${file != null}")

        if (file != null) {
            val uri = Uri.fromFile(file)
            if (eUtilsFile.IsGif(uri)) {
                itemsGif.add(item)
            }
            else {
                // The media type comes from the name's extension, not the file contents: for
                // "clip.mp4", getMimeTypeFromExtension gives "video/mp4", and the item goes to
                // itemsMedia with isVideo true.
                val fileExtension = eUtilsFile.FileExtension(fileName)
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                val mediaType = eMediaFileType.GetFileTypeForMimeType(mimeType)

                // Only supported images and videos count as media; any other type, including an
                // unknown MIME type, falls to itemsFile.
                if (mediaType.IsSupportedImageFileType() || mediaType.IsVideoFileType()) {
                    item.isVideo = mediaType.IsVideoFileType()
                    itemsMedia.add(item)
                    eLog.DEBUG("eSessionMediaManager", "[ItemFileAdd][$uidTRI][$itemUid][$fileName] put to media fileExtension/${fileExtension}, mimeType/${mimeType}, mediaType/${mediaType}")

                    cache.ItemPreviewLoadToCache(itemUid)
                    if (isSecure) {
                        itemsMedia.sortByDescending { it.dtSent }
                    }

                    eEventRouter.Send(eEventHistoryMediaManagerItemAddMedia(uidTRI, itemUid))
                }
                else {
                    itemsFile.add(item)
                    eLog.DEBUG("eSessionMediaManager", "[ItemFileAdd][$uidTRI][$itemUid][$fileName] put to files, fileExtension/${fileExtension}, mimeType/${mimeType}, mediaType/${mediaType}")

                    if (isSecure) {
                        itemsFile.sortByDescending { it.dtSent }
                    }

                    eEventRouter.Send(eEventHistoryMediaManagerItemAddFile(uidTRI, itemUid))
                }
            }
        }
        else {
            // Without any local file, the item is still listed as a plain file so it appears in
            // the file list.
            itemsFile.add(item)

            if (isSecure) {
                itemsFile.sortByDescending { it.dtSent }
            }

            eEventRouter.Send(eEventHistoryMediaManagerItemAddFile(uidTRI, itemUid))
        }
    }

    // - Public Methods --------------------------------------------------------------------------

    fun StealthModeUpdate(isStealthModeActivated: Boolean) {
        // Broadcasts even when the value did not change.
        this.isStealthModeActivated = isStealthModeActivated
        eEventRouter.Send(eEventHistoryMediaManagerStealthModeUpdate(uidTRI, isStealthModeActivated))
    }

    // - Private Methods -------------------------------------------------------------------------

    private fun ExportFile(file: eSessionMediaManagerItemFile): Boolean {
        // Returns true only when the operation started and is now tracked.
        eLog.DEBUG("eSessionMediaManager", "[ExportFile]")

        val operationId = eIdGenerator.Generate()
        // Passing this as owner sends the operation's completion and failure callbacks to
        // OnOperationComplete and OnOperationFail below.
        val operation = eOperationFileExport(
            this,
            operationId,
            file.fileTransferId,
            uidTRI,
            file.fileName!!,
            file.itemUid
        )

        // A failed Start is followed by Stop, and the operation is never tracked, so no callback
        // removal is needed.
        if (!operation.Start()) {
            operation.Stop()
            return false
        }

        operations.add(operation)

        return true
    }

    fun ListenerAdd(itemUid: Int, _completer: (Bitmap) -> Unit) {
        // The completer receives the preview Bitmap for itemUid once the cache provides it.
        cache.ListenerAdd(itemUid, _completer)
    }

    fun ListenerRemove(itemUid: Int) {
        cache.ListenerRemove(itemUid)
    }

    // - eOperationOwner Methods -----------------------------------------------------------------

    override fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG("eSessionMediaManager", "[OnOperationComplete] ${_operation.javaClass.simpleName}")
        // Removing an operation that is not in the list does nothing.
        operations.remove(_operation)
    }

    override fun OnOperationFail(_operation: eOperation) {
        eLog.DEBUG("eSessionMediaManager", "[OnOperationFail] ${_operation.javaClass.simpleName}")
        operations.remove(_operation)
    }

    /**
     * Returns the internal list itself, not a copy; callers' changes affect this manager's state,
     * and later adds or sorts change what callers see.
     */
    fun ItemsMedia(): MutableList<eSessionMediaManagerItem> {
        return itemsMedia
    }

    fun ItemsFile(): MutableList<eSessionMediaManagerItem> {
        return itemsFile
    }

    fun ItemsGif(): MutableList<eSessionMediaManagerItem> {
        return itemsGif
    }

    // - Static Methods --------------------------------------------------------------------------

    companion object {

        // - Static Constants ------------------------------------------------------------------------

        const val FOLDER_NAME_MEDIA_MANAGER = "media_manager"
        const val FOLDER_NAME_MEDIA_EXTRACTED = "extracted_media"

        @JvmStatic
        val rootPath = String.format("%s%s%s", eUtilsEnvironment.PATH_FOLDER_CACHE, File.separator, FOLDER_NAME_MEDIA_EXTRACTED)

        @JvmStatic
        fun PathForExtractedPreview(uidTRI: Int, itemUid: Int) = String.format("%s%s%d_%d.bin", rootPath, File.separator, uidTRI, itemUid)

        @JvmStatic
        fun FileForExtractedPreview(uidTRI: Int, itemUid: Int): File? {
            val file = File(PathForExtractedPreview(uidTRI, itemUid))
            if (!file.exists()) {
                return null
            }
            return file
        }
    }
}
