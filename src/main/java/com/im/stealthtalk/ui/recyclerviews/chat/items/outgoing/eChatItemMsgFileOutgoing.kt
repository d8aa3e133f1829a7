/*
 * Models a sent file message row in the chat list. It forwards the message and file fields to
 * eChatItemFile with type code 11 and marks the item outgoing. Taps on the file icon cancel or
 * restart an upload that is in progress or suspended, and otherwise open or export the file.
 * GetViewType chooses the row layout and logs which branch it took.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing

import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

class eChatItemMsgFileOutgoing(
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
    TYPE_MSG_FILE_OUTGOING,
    itemUid, _state, uidTRI, index, text, isNew, _selfDestruct, dtCreated, dtLast, dtRead, isProtected, _verificationType,
    fileKind, _fileName, fileSize, fileDt, _fileTransferState, _mediaProtocolVersion
) {
    init {
        isIncoming = false
    }

    companion object {
        const val TYPE_MSG_FILE_OUTGOING = 11
    }

    override fun OnIconClick() {
        eLog.DEBUG("eChatItemMsgFileOutgoing", "[OnIconClick] progress click listener fileTransferState/$fileTransferState, transferId/$transferId")

        // Only the two upload states act on the transfer. Every later state listed here,
        // DOWNLOADING included, opens or exports the file, and unlisted states do nothing.
        when (fileTransferState) {
            eFileTransferState.UPLOADING -> {
                // Cancelling needs uidTRI as well as transferId, while UploadRestart below takes
                // only the transferId.
                eCore.Get().FileTransferControl().UploadCancelByTransferId(transferId, uidTRI)
            }

            eFileTransferState.UPLOADING_SUSPENDED -> {
                eCore.Get().FileTransferControl().UploadRestart(transferId)
            }

            eFileTransferState.UPLOADED -> {
                this.TryOpenFileOrExport()
            }

            eFileTransferState.DOWNLOADING -> {
                this.TryOpenFileOrExport()
            }

            eFileTransferState.DOWNLOADED -> {
                this.TryOpenFileOrExport()
            }

            eFileTransferState.DOWNLOADING_SUSPENDED -> {
                this.TryOpenFileOrExport()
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
            return 7
        }

        // Image
        if (previewInfo.IsImage() || (previewInfo.IsVideo() && this.isPreviewExtracted) || (previewInfo.IsPdf() && this.isPreviewExtracted) || (previewInfo.IsGif() && previewInfo.fileUri == null)) {
            eLog.DEBUG(
                "eChatItemMsgFileOutgoing",
                "[GetViewType] image uidTRI/$uidTRI, itemUid/$itemUid"
            )
            return 17
        }

        // Gif
        if (previewInfo.IsGif()) {
            eLog.DEBUG(
                "eChatItemMsgFileOutgoing",
                "[GetViewType] gif uidTRI/$uidTRI, itemUid/$itemUid"
            )
            return 15
        }

        // File
        eLog.DEBUG(
            "eChatItemMsgFileOutgoing",
            "[GetViewType] file uidTRI/$uidTRI, itemUid/$itemUid"
        )
        return TYPE_MSG_FILE_OUTGOING
    }
}
