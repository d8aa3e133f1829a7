/*
 * Keeps, for one chat identified by uidTRI, the ordered list of item uids that a media carousel
 * can show, and publishes the chat title, uidTRI, that list and an offline flag through LiveData.
 * Init must run first: it stores uidTRI, sets the title and builds the list with FilterItems,
 * which scans the history session for images and for finished, previewable, non-GIF file
 * transfers. After that, OnEvent routes events: session updates rebuild the list, range uploads
 * either extend it or ask the session for more history, deletions drop a uid, and offline updates
 * are forwarded. itemsCount holds the session size last seen, so a range upload that adds nothing
 * stops the paging.
 */
package com.im.stealthtalk.ui.view_models.chat

import android.text.SpannableStringBuilder

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventHistorySessionUploadItemsRange
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventOfflineUpdate
import com.im.stealthtalk.events.history.eEventChatItemDelete
import com.im.stealthtalk.events.history.eEventHistorySessionUpdateItems
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemHistory
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

/**
 * Each change mutates items and then posts items itself, so observers of ObserveItems only ever
 * receive this one list.
 */
class eViewModelActivityChatCarouselPreview: eViewModelCall()
{

    /**
     * Filtered item uids in the session's order; it is cleared and refilled rather than replaced.
     */
    private val items = mutableListOf<Int>()
    /**
     * -1 means no chat. Init rejects it, and the event handlers compare incoming uidTRI values
     * against this field.
     */
    private var uidTRI = -1

    private var titleLiveData = eMutableLiveData<SpannableStringBuilder>()
    fun ObserveTitle(_owner: LifecycleOwner, _observer: Observer<SpannableStringBuilder>)
    { titleLiveData.observe(_owner, _observer) }

    private var uidTRILiveData = eMutableLiveData<Int>()
    fun ObserveUidTRI(_owner: LifecycleOwner, _observer: Observer<Int>)
    { uidTRILiveData.observe(_owner, _observer) }

    private var itemUidsLiveData = eMutableLiveData<List<Int>>()
    fun ObserveItems(_owner: LifecycleOwner, _observer: Observer<List<Int>>)
    { itemUidsLiveData.observe(_owner, _observer) }

    private var offlineWorkLiveData = eMutableLiveData<Boolean>(false)
    fun ObserveOfflineWork(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    { offlineWorkLiveData.observe(_owner, _observer) }

    companion object
    {
        private const val classTag = "eViewModelActivityChatCarouselPreview"
    }

    /**
     * Size of session.items when it was last checked; a range upload that does not grow the
     * session past this value ends the paging loop.
     */
    private var itemsCount = 0

    /**
     * Returns false for uidTRI -1 or when the address book has no record; super.Init runs in both
     * cases.
     */
    fun Init(uidTRI: Int): Boolean
    {
        super.Init()

        if(uidTRI == -1)
            return false

        // Must be stored before FilterItems runs, because FilterItems looks the session up by this
        // field. When no record is found, the field stays set even though Init fails.
        this.uidTRI = uidTRI

        // update title
        val abRecord = eCore.Get().AddressBookControl().Records().FindByUidTRI(this.uidTRI) ?: return false

        uidTRILiveData.value = this.uidTRI
        titleLiveData.value = abRecord.FullName()

        //
        // update items
        //
        items.clear()

        items += FilterItems()

        val session = eCore.Get().HistoryControl().SessionFind(this.uidTRI)
        // Zero when no session exists, so the first range upload that brings any items counts as
        // growth.
        itemsCount = session?.items?.size ?: 0

        eLog.DEBUG(classTag, "[Init] items/${items.joinToString{"${it}"}}")

        itemUidsLiveData.value = items
        return true
    }

    fun LastPageSelected()
    {
        eLog.DEBUG(classTag, "[LastPageSelected]")
        val session = eCore.Get().HistoryControl().SessionFind(this.uidTRI)
        // Only asks the session to load; the list changes only when a later event arrives.
        session?.Load()
    }

    private fun OnChatItemDeleted(delete: eEventChatItemDelete)
    {
        eLog.DEBUG(classTag, "[OnChatItemDeleted] ${(delete.item as eChatItemMessage).uidTRI}")

        // Only history items are handled; other item kinds are ignored.
        when(delete.item)
        {
            is eChatItemHistory ->
            {
                eLog.DEBUG(classTag, "[OnChatItemDeleted] items before deleting/${items.joinToString {"${it}"}}")

                // check if we have an uid of deleted items in our current list
                val deleted = items.removeAll {

                    it == (delete.item as eChatItemMessage).itemUid
                }

                if(deleted)
                {
                    eLog.DEBUG(classTag, "[OnChatItemDeleted] item deleted - refresh ui")
                    eLog.DEBUG(classTag, "[OnChatItemDeleted] items/${items.joinToString {"${it}"}}")

                    // notify ui that number of items has been changed
                    itemUidsLiveData.value = items
                }
            }
        }
    }

    private fun OnHistorySessionUploadItemsRange(range: eEventHistorySessionUploadItemsRange)
    {
        eLog.DEBUG(classTag, "[OnHistorySessionUploadItemsRange]")

        // Events for other chats are ignored entirely.
        if(range.uidTRI == this.uidTRI)
        {
            //
            // process event for current uidTRI chat only
            //

            val session = eCore.Get().HistoryControl().SessionFind(uidTRI)
            // With no session or null items, the size check is skipped and the list is rebuilt.
            session?.items?.apply {

                if(this.size <= itemsCount)
                {
                    // no new history items since the last update
                    eLog.DEBUG(classTag, "[OnHistorySessionUploadItemsRange] all history loaded - do not update items")
                    // apply is inline, so this return leaves OnHistorySessionUploadItemsRange
                    // without reposting. Example: itemsCount is 20 and the session still has 20
                    // items, so nothing happens.
                    return
                }

                // Example: itemsCount is 20 and the session now has 40 items; itemsCount becomes
                // 40 and the list is rebuilt.
                itemsCount = session.items!!.size
            }

            //
            // Load new items list
            //
            val itemsNew = mutableListOf<Int>()
            itemsNew += FilterItems()

            eLog.DEBUG(classTag, "[OnHistorySessionUploadItemsRange] itemsNew/${itemsNew.joinToString{"${it}"}}")

            // The list is replaced only when it grows. If the new history held no media (5 uids
            // before and 5 after), the list is kept and another portion is requested. This repeats
            // until media appears or the session stops growing.
            if(itemsNew.size > items.size)
            {
                eLog.DEBUG(classTag, "[OnHistorySessionUploadItemsRange] apply new items range")

                items.clear()
                items += itemsNew

            }
            else
            {
                eLog.DEBUG(classTag, "[OnHistorySessionUploadItemsRange] load next history portion")

                // no new media items in this portion - request the next one
                val session = eCore.Get().HistoryControl().SessionFind(uidTRI)

                session?.Load()
            }

            eLog.DEBUG(classTag, "[OnHistorySessionUploadItemsRange] items/${items.joinToString{"${it}"}}")

            // Posted in both branches, even when the list is unchanged.
            itemUidsLiveData.value = this.items
        }

    }

    /**
     * Walks session.items in order and returns the uids of images and of qualifying file items;
     * the result is empty when there is no session.
     */
    private fun FilterItems(): Collection<Int>
    {
        // Get all media items for this uidTRI chat
        val itemsFiltrated = mutableListOf<Int>()
        val session = eCore.Get().HistoryControl().SessionFind(uidTRI)

        session?.items?.forEach {

            var elementSupported = false

            when(it)
            {
                is eChatItemFile ->
                {
                    eLog.DEBUG(classTag,
                        "[FilterItems] is suported/${it.previewInfo.IsSupported()}, " +
                        "is outgoing/${it.IsOutgoing()}, " +
                        "state/${it.fileTransferState}, type/${it.GetViewType()}")

                    // A file qualifies only with a supported, non-GIF preview and a transfer
                    // finished for its direction. Outgoing files must be UPLOADED, EXTRACTED or
                    // DOWNLOADED_AND_EXPORTED; incoming files must be DOWNLOADED, EXTRACTED or
                    // DOWNLOADED_AND_EXPORTED.
                    if(it.previewInfo.IsSupported() &&
                        //
                        // Skip GIFs
                        //
                        it.previewInfo.previewType != eUtilsFile.ePreviewType.PT_GIF &&
                        //
                        // Outgoing items: uploaded, extracted or exported only
                        //
                        (it.IsOutgoing() &&
                            (it.fileTransferState == eFileTransferState.UPLOADED ||
                                it.fileTransferState == eFileTransferState.EXTRACTED ||
                                it.fileTransferState == eFileTransferState.DOWNLOADED_AND_EXPORTED) ||
                            //
                            // Incoming items: downloaded, extracted or exported only
                            //
                            (!it.IsOutgoing() &&
                                (it.fileTransferState == eFileTransferState.DOWNLOADED ||
                                    it.fileTransferState == eFileTransferState.EXTRACTED ||
                                    it.fileTransferState == eFileTransferState.DOWNLOADED_AND_EXPORTED)
                                    ))
                    )
                    {
                        elementSupported = true
                    }
                }
            }

            // Images pass without the file preview and transfer checks above.
            if(it.IsImage() || elementSupported)
            {
                val item = it as eChatItemMessage

                // Protected items are skipped only while the session hides content. session cannot
                // be null here, because the loop runs over its items.
                if(item.isProtected &&
                    session.isContentHidden)
                    return@forEach

                itemsFiltrated += item.itemUid
            }
        }

        return itemsFiltrated
    }

    private fun OnEventOfflineWorkUpdate(update: eEventOfflineUpdate)
    {
        // Forwards the flag unchanged, with no uidTRI check.
        offlineWorkLiveData.value = update.isOffline
    }

    override fun OnEvent(_event: eEvent)
    {
        // Unmatched IDs go to the base class, so its own event handling still applies.
        when(_event.ID())
        {
            // history session items updated
            8000 ->
            {
                val event = _event.Cast<eEventHistorySessionUpdateItems>()

                OnEventHistorySessionItemsUpdate(event)
            }

            // history session items range uploaded
            3000 ->
            {
                val event = _event.Cast<eEventHistorySessionUploadItemsRange>()
                OnHistorySessionUploadItemsRange(event)
            }

            // chat item deleted
            1302 ->
            {
                val event = _event.Cast<eEventChatItemDelete>()

                OnChatItemDeleted(event)
            }

            // offline work state changed
            11000 ->
            {
                val event = _event.Cast<eEventOfflineUpdate>()
                OnEventOfflineWorkUpdate(event)
            }

            else ->
                super.OnEvent(_event)
        }
    }

    /**
     * Rebuilds the whole list for the current chat, unlike a range upload; itemsCount is not
     * updated here.
     */
    private fun OnEventHistorySessionItemsUpdate(items: eEventHistorySessionUpdateItems)
    {
        eLog.DEBUG(classTag, "[OnEventHistorySessionItemsUpdate] uidTRI/${items.uidTRI}")

        if(this.uidTRI == items.uidTRI)
        {
            //
            // process event for current uidTRI chat only
            //

            this.items.clear()
            this.items += FilterItems()

            itemUidsLiveData.value = this.items
        }
    }
}
