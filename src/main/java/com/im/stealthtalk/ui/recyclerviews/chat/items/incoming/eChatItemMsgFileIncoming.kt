/*
 * Models a received file message row in the chat list. The constructor forwards every message and
 * file field to eChatItemFile with type code 12, then marks the item incoming. Taps on the file
 * icon are routed by the current fileTransferState to start a download, cancel one, or open the
 * local copy. GetViewType picks the row layout from the hidden-content flag and the preview kind.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.incoming

import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

class eChatItemMsgFileIncoming(
    itemUid: Int,
    _state: eChatMessageState,
    uidTRI: Int,
    index: Int,
    text: String?,
    isNew: Boolean,
    _selfDestruct: eSelfDestructPeriod,
    dtCreated: Long,
    dtLast: Long,
    dtRead: Long,
    isProtected: Boolean,
    _verificationType: eVerificationType,
    fileKind: Int,
    _fileName: String,
    fileSize: Long,
    fileDt: Long,
    _fileTransferState: eFileTransferState,
    _mediaProtocolVersion: eHistoryItemMigrationProtocolVersion
) : eChatItemFile(
    TYPE_MSG_FILE_INCOMING,
    itemUid, _state, uidTRI, index, text, isNew, _selfDestruct, dtCreated, dtLast, dtRead, isProtected, _verificationType,
    fileKind, _fileName, fileSize, fileDt, _fileTransferState, _mediaProtocolVersion
) {
    /**
     * Runs after the eChatItemFile constructor has finished, so the flag is set on a fully
     * initialised base.
     */
    init {
        isIncoming = true
    }

    companion object {
        const val TYPE_MSG_FILE_INCOMING = 12
    }

    override fun OnIconClick() {
        eLog.DEBUG("eChatItemMsgFileIncoming", "[OnIconClick] progress click listener fileTransferState/$fileTransferState, transferId/$transferId")

        // States missing from this when, such as UPLOADING, fall to the empty else and the tap
        // does nothing. DOWNLOADING and DOWNLOADING_SUSPENDED both cancel the transfer; neither
        // pauses nor resumes it.
        when (fileTransferState) {
            eFileTransferState.UPLOADED -> {
                eCore.Get().FileTransferControl().DownloadStart(transferId, uidTRI, fileName, itemUid, fileSize)
            }

            eFileTransferState.DOWNLOADING -> {
                eCore.Get().FileTransferControl().DownloadCancel(transferId)
            }

            eFileTransferState.DOWNLOADED -> {
                this.TryOpenFileOrExport()
            }

            eFileTransferState.DOWNLOADING_SUSPENDED -> {
                eCore.Get().FileTransferControl().DownloadCancel(transferId)
            }

            eFileTransferState.DOWNLOADED_AND_EXPORTED -> {
                this.TryOpenFileOrExport()
            }

            eFileTransferState.EXTRACTED -> {
                this.TryOpenFileOrExport()
            }

            else -> {}
        }
    }

    override fun GetViewType(): Int {
        // Protected message
        if (this.isContentHidden && isProtected) {
            return 6
        }

        // Image
        if (previewInfo.IsImage() || previewInfo.IsVideo() || (previewInfo.IsGif() && previewInfo.fileUri == null)) {
            return 18
        }

        // Gif
        if (previewInfo.IsGif()) {
            return 16
        }

        // File
        return TYPE_MSG_FILE_INCOMING
    }
}
