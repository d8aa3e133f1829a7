/*
 * Holds the image message shown on a preview screen. Init runs the base Init, records the ids,
 * looks up the session and item, and publishes the item through LiveData only when it is an image
 * message. OnEvent sends events with ID 1304 to OnChatItemUpdated and passes every other ID to the
 * base class.
 */
package com.im.stealthtalk.ui.view_models.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgImage
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentChatImagePreview : eViewModelCall() {

    /**
     * Both ids stay -1 until Init finds the session. itemId is then set even when the item is
     * missing or is not an image.
     */
    private var uidTRI = -1
    private var itemId = -1

    private val historyItemLiveData = eMutableLiveData<eChatItemMsgImage>()
    fun ObserveImage(_owner: LifecycleOwner, _observer: Observer<eChatItemMsgImage>) {
        historyItemLiveData.observe(_owner, _observer)
    }

    fun Init(_uidTRI: Int, _itemUID: Int) {
        super.Init()
        eLog.DEBUG(MOD, "[Init] _uidTRI/${_uidTRI}, _itemUid/${_itemUID}")

        eCore.Get().HistoryControl().SessionFind(_uidTRI)?.let { session ->
            uidTRI = _uidTRI
            val item = session.items.Find(_itemUID)
            itemId = _itemUID
            // Any other item type leaves the LiveData unset, so observers receive nothing.
            if (item is eChatItemMsgImage) {
                historyItemLiveData.value = item
                TODO("Check file size or img size if loaded from DB for old image style")
            }
        }
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            1304 -> {
                OnChatItemUpdated(_event.Cast<eEventChatItemUpdate>())
            }
            else -> {
                // Every other event ID is handled by the eViewModelCall implementation.
                super.OnEvent(_event)
            }
        }
    }

    private fun OnChatItemUpdated(_update: eEventChatItemUpdate) {
        _update.item
        TODO("implement")
    }

    companion object {
        private const val MOD = "eViewModelFragmentChatImagePreview"
    }
}
