/*
 * Tracks one chat history item shown in a carousel page and turns its state into a single eAction
 * stream that the page observes. Init records the session and item ids and pushes the item's
 * current state. After that, events about item updates, file previews and file extraction are
 * filtered by those ids, and the item is read again from HistoryControl before it goes to
 * ChatItemUpdate. ChatItemUpdate picks the action from the item's type. For a file transfer that
 * is not yet extracted, it also starts the export, and the export's completion or failure events
 * come back into this class.
 */
package com.im.stealthtalk.ui.view_models.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.chat.eEventHistoryItemOpenFilePreview
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractComplete
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractFailed
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgGif
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgImage
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentChatCarouselItem : eViewModel()
{
    companion object
    {
        private val TAG = "eViewModelFragmentChatCarouselItem"
    }

    /**
     * These are the session and item ids set by Init. Until Init runs both hold INVALID_ID, so
     * every event filter below compares against that value.
     */
    private var uidTRI: Int = Int.INVALID_ID
    private var itemUid: Int = Int.INVALID_ID

    /**
     * One channel carries every state change, and each setValue replaces the previous action, so
     * observers see only the latest state.
     */
    private var actionLiveData = eMutableLiveData<eAction>()
    fun ObserveAction(
        _owner: LifecycleOwner,
        _observer: Observer<eAction>) =
        actionLiveData.observe(
            _owner,
            _observer
        )

    /**
     * These are the states a carousel page can show. The id repeats the object's own name:
     * eFileExtracted has the id "eFileExtracted".
     */
    sealed class eAction(val id: String)
    {
        object eDecrypting : eAction("eDecrypting")
        object eImageDataAvailable : eAction("eImageDataAvailable")
        object eFileExtracting : eAction("eFileExtracting")
        object eFileExtracted : eAction("eFileExtracted")
        object eFileExtractFailed : eAction("eFileExtractFailed")
    }

    /**
     * Init must run before any event can match, because each handler filters on the ids stored
     * here.
     */
    fun Init(
        _uidTRI: Int,
        _itemUid: Int)
    {
        // The ids are stored before the core check, so the handlers still filter against the right
        // item even when the core is not ready.
        uidTRI = _uidTRI
        itemUid = _itemUid

        eLog.DEBUG(
            TAG,
            "[Init][$uidTRI][$itemUid]"
        )

        if (!eCore.IsInitialized())
            return

        // If any link in the chain is missing (no session, no item list, or no item with this
        // uid), the lookup ends quietly and no action is emitted.
        eCore.Get()
            .HistoryControl()
            .SessionFind(uidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(itemUid)?.let _item@{ item ->
                        ChatItemUpdate(item)
                    }
                }
            }
    }

    /**
     * Routes by numeric event id and casts the event to the matching type. Ids not listed here
     * fall through to the base class.
     */
    override fun OnEvent(_event: eEvent)
    {
        when(_event.ID())
        {
            // chat item update
            1304 ->
                OnEventChatItemUpdate(
                    _event.Cast()
                )

            // history item file preview
            5100 ->
                OnEventChatItemFilePreviewAvailable(
                    _event.Cast()
                )

            // file transfer extract complete
            2005 ->
                OnEventFileTransferExtracted(
                    _event.Cast()
                )

            // file transfer extract failed
            2006 ->
                OnEventFileTransferExtractFailed(
                    _event.Cast()
                )

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventChatItemUpdate(
        _eventChatItemUpdate: eEventChatItemUpdate)
    {
        eLog.DEBUG(
            TAG,
            "[OnEventChatItemUpdate][$uidTRI][$itemUid]"
        )

        // This handler uses the item carried by the event instead of looking it up again. The item
        // must be a message in this session with this item uid; otherwise the event is ignored.
        if (_eventChatItemUpdate.item.uidTRI != uidTRI)
            return

        val item = _eventChatItemUpdate.item
        if (item !is eChatItemMessage)
            return

        if (item.itemUid != itemUid)
            return

        ChatItemUpdate(
            item
        )
    }

    private fun OnEventChatItemFilePreviewAvailable(
        _event: eEventHistoryItemOpenFilePreview)
    {
        eLog.DEBUG(
            TAG,
            "[OnEventChatItemFilePreviewAvailable][$uidTRI][$itemUid]"
        )

        // Both the session id and the history item uid must match. Only then is the stored item
        // read again and re-evaluated.
        if (_event.uidTRI != uidTRI)
            return

        if (_event.historyItemUid != itemUid)
            return

        eLog.DEBUG(
            TAG,
            "[OnEventChatItemFilePreviewAvailable][$uidTRI][$itemUid] current item update"
        )

        eCore.Get()
            .HistoryControl()
            .SessionFind(uidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(itemUid)?.let _item@{ item ->
                        ChatItemUpdate(item)
                    }
                }
            }
    }

    private fun OnEventFileTransferExtracted(
        _event: eEventFileTransferExtractComplete)
    {
        eLog.DEBUG(
            TAG,
            "[OnEventFileTransferExtracted][$uidTRI][$itemUid]"
        )

        // An extract-complete event for another session or item is dropped. For this item,
        // ChatItemUpdate runs again, and once the item's fileUri is set it reports eFileExtracted.
        if (uidTRI != _event.uidTRI ||
            _event.historyItemUid != itemUid)
        {
            // do nothing
            return
        }

        eLog.DEBUG(
            TAG,
            "[OnEventFileTransferExtracted][$uidTRI][$itemUid] item found"
        )

        eCore.Get()
            .HistoryControl()
            .SessionFind(uidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(itemUid)?.let _item@{ item ->
                        ChatItemUpdate(item)
                    }
                }
            }
    }

    private fun OnEventFileTransferExtractFailed(
        _event: eEventFileTransferExtractFailed)
    {
        eLog.DEBUG(
            TAG,
            "[OnEventFileTransferExtractFailed]"
        )

        // This event is matched by transfer id against the stored item, not by session and item
        // ids, so the item lookup has to run first.
        eCore.Get()
            .HistoryControl()
            .SessionFind(uidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(itemUid)?.let _item@{ item ->

                        if (item !is eChatItemFile ||
                            item.transferId != _event.transferId)
                        {
                            // Leaves the outer session lambda, so nothing is emitted for a
                            // non-file item or for a different transfer.
                            return@_session
                        }

                        eLog.DEBUG(
                            TAG,
                            "[OnEventFileTransferExtractFailed] item found")

                        actionLiveData.setValue(
                            eAction.eFileExtractFailed
                        )
                    }
                }
            }
    }

    /**
     * Chooses the action from the item's type. A message that is not an image, a gif or a file
     * transfer emits nothing.
     */
    private fun ChatItemUpdate(
        _item: eChatItemMessage)
    {
        when
        {
            // image message
            _item is eChatItemMsgImage ->
            {
                // An image counts as available only once its preview is extracted. Until then the
                // page shows decrypting.
                actionLiveData.setValue(
                    if (_item.isPreviewExtracted)
                        eAction.eImageDataAvailable
                    else
                        eAction.eDecrypting
                )
            }

            // gif message
            _item is eChatItemMsgGif -> {
                // A gif is available if it was migrated to MP_MIGRATED_TO_V1 and its preview is
                // extracted, or if gifData is already held. For example, an unmigrated gif with an
                // extracted preview but gifData null still yields eDecrypting.
                actionLiveData.setValue(
                    if ((_item.mediaProtocolVersion == eHistoryItemMigrationProtocolVersion.MP_MIGRATED_TO_V1 && _item.isPreviewExtracted) || _item.gifData !== null)
                        eAction.eImageDataAvailable
                    else
                        eAction.eDecrypting
                )
            }

            // file transfer
            _item.IsFileTransfer() ->
            {
                eLog.DEBUG(
                    TAG,
                    "[ChatItemUpdate][$uidTRI][$itemUid] file transfer"
                )

                // start extracting only if it's File type
                if (_item !is eChatItemFile)
                    // This returns from ChatItemUpdate itself, so a file transfer that is not an
                    // eChatItemFile emits no action.
                    return

                // extracting/extracted state
                eLog.DEBUG(
                    TAG,
                    "[ChatItemUpdate][$uidTRI][$itemUid] file transfer preview type/${_item.previewInfo.previewType}, uri/${_item.previewInfo.fileUri}"
                )

                // if already extracted - report extracted
                if (_item.previewInfo.fileUri !== null)
                    // A non-null fileUri means the file was already exported. Otherwise
                    // eFileExtracting is emitted first, and then ExportDownloadedFile starts with
                    // the same session and item uid that the extract handlers above match on.
                    actionLiveData.setValue(
                        eAction.eFileExtracted
                    )

                // extract file
                else
                    actionLiveData.setValue(
                        eAction.eFileExtracting
                    ).also {
                        // extract file
                        eCore.Get()
                            .FileTransferControl()
                            .ExportDownloadedFile(
                                _item.transferId,
                                uidTRI,
                                _item.fileName,
                                itemUid)
                    }
            }
        }
    }
}
