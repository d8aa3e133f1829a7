/*
 * Turns a chat history item into something an image detail screen can show: a file path for
 * extracted files and previews, or raw GIF bytes. Init finds the item once by session uid and item
 * uid. ItemRefresh then dispatches on the item type, and it runs again on each update event for
 * the same item, so a path appears once extraction has finished. Nothing is published until one of
 * the extraction conditions holds.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.chat.eChatRecyclerItems
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgGif
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgImage
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import java.io.File

class eViewModelFragmentImageDetailForHistoryItem  : eViewModel() {

    // History item
    private var historyItem: eChatItemMessage? = null

    // STRUCTURES
    private val rawSourceLiveData = eMutableLiveData<ByteArray?>()
    fun ObserveRawData(_owner: LifecycleOwner, _observer: Observer<ByteArray?>) {
        rawSourceLiveData.observe(_owner, _observer)
    }

    private val filePathLiveData = eMutableLiveData<String?>()
    fun ObserveFilePath(_owner: LifecycleOwner, _observer: Observer<String?>) {
        filePathLiveData.observe(_owner, _observer)
    }

    // Init
    fun Init(_sessionUid: Int, _chatItemUid: Int) {

        // History session
        if (with(eExtensionsInt) { _sessionUid.IsValidId() && _chatItemUid.IsValidId() }) {
            // Both ids must pass IsValidId before the history control is asked.
            val chatItems: eChatRecyclerItems? = eCore.Get().HistoryControl()
                .SessionFind(_sessionUid)?.items
            if (chatItems != null) {
                // A failed Find leaves any item set earlier in place rather than clearing it.
                chatItems.Find(_chatItemUid)?.let { historyItem = it }
            }
        }

        // Refresh
        historyItem?.let {
            ItemRefresh()
        }
    }

    // Events
    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Chat item update
            1304 -> OnChatItemUpdate(_event.Cast<eEventChatItemUpdate>())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnChatItemUpdate(_update: eEventChatItemUpdate) {
        // While no item is held, because Init found nothing, update events are ignored.
        if (historyItem != null
                && _update.item is eChatItemMessage
        ) {

            // The item must match on both partner uidTRI and itemUid.
            if (historyItem!!.uidTRI == _update.item.uidTRI
                    && historyItem!!.itemUid == (_update.item as eChatItemMessage).itemUid
            ) {

                ItemRefresh()
            }
        }
    }

    private fun ItemRefresh() {
        // Item types other than these three publish nothing.
        when (historyItem) {
            is eChatItemFile -> ItemFileTransferCheck(historyItem as eChatItemFile)
            is eChatItemMsgImage -> ItemImageCheck(historyItem as eChatItemMsgImage)
            is eChatItemMsgGif -> ItemGifCheck(historyItem as eChatItemMsgGif)
        }
    }

    private fun ItemFileTransferCheck(_fileItem: eChatItemFile) {
        if ( _fileItem.fileTransferState === eFileTransferState.EXTRACTED ) {
            // Fully extracted file: the external storage root, cache/extracted, the transfer id
            // and the file name, joined by File.separator; e.g. transferId 12 and a.jpg give
            // root/cache/extracted/12/a.jpg.
            filePathLiveData.value = String.format(
                "%s%s%s%s%s%s%s",
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                File.separator,
                EXTRACTED_PATH,
                File.separator,
                _fileItem.transferId,
                File.separator,
                _fileItem.fileName
            )
        } else if (_fileItem.isPreviewExtracted) {
            // Otherwise falls back to the extracted preview path; if neither holds, nothing is
            // published.
            filePathLiveData.value = eSessionMediaManager.PathForExtractedPreview(
                _fileItem.uidTRI,
                _fileItem.itemUid
            )
        }
    }

    private fun ItemImageCheck(_chatItemImage: eChatItemMsgImage) {
        if (_chatItemImage.isPreviewExtracted) {
            filePathLiveData.value = eSessionMediaManager.PathForExtractedPreview(
                _chatItemImage.uidTRI,
                _chatItemImage.itemUid
            )
        }
    }

    private fun ItemGifCheck(_chatItemGif: eChatItemMsgGif) {
        // Uses the preview path only for a migrated GIF whose preview is extracted. Otherwise it
        // publishes gifData, but only when gifData is not null.
        if (_chatItemGif.IsMigratedToV1()
            && _chatItemGif.isPreviewExtracted
        ) {
            filePathLiveData.value = eSessionMediaManager.PathForExtractedPreview(
                _chatItemGif.uidTRI,
                _chatItemGif.itemUid
            )
        } else {
            if (_chatItemGif.gifData != null) {
                rawSourceLiveData.setValue(_chatItemGif.gifData)
            }
        }
    }

    companion object {
        /**
         * Relative folder under external storage, used by ItemFileTransferCheck.
         */
        private const val EXTRACTED_PATH: String = "cache/extracted"
    }
}
