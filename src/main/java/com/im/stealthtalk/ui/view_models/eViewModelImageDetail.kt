/*
 * Tells an image detail screen to close when the message it shows is deleted. Init stores the
 * partner uidTRI and the item uid, and both hold INVALID_ID until then. Each chat item delete
 * event is compared with both ids, and a match sets the close flag to true.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventChatItemDelete
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelImageDetail : eViewModelCall() {

    // Identifiers
    private var partnerUidTRI = with(eExtensionsInt) { Int.INVALID_ID }
    private var historyItemUid = with(eExtensionsInt) { Int.INVALID_ID }

    private val closeLiveData = eMutableLiveData(false)
    fun ObserveClose(owner: LifecycleOwner, observer: Observer<Boolean>) {
        closeLiveData.observe(owner, observer)
    }

    fun Init(partnerUidTRI: Int, historyItemUid: Int) {
        this.partnerUidTRI = partnerUidTRI
        this.historyItemUid = historyItemUid
    }

    // [Events]
    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Chat item delete
            1302 -> OnEventChatItemDelete(_event.Cast<eEventChatItemDelete>())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventChatItemDelete(event: eEventChatItemDelete) {
        val item = event.item
        // The uidTRI is compared for any item, but itemUid only when the item is an
        // eChatItemMessage, so other item kinds never close the screen.
        if (partnerUidTRI == item.uidTRI
            && item is eChatItemMessage && historyItemUid == item.itemUid
        ) {
            closeLiveData.value = true
        }

    }
}
