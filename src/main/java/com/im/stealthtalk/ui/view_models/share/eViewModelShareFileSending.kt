/*
 * Tracks per-file progress of a running share operation for a sending screen. Init copies the
 * current items from the share service task for the given operation, then publishes them together
 * with the monthly sending allowance from AccountsCtrl. Later events replace the whole list,
 * update one item's status or progress, or refresh the allowance. One mutable items list is edited
 * in place and republished after each change, so observers always receive the same list object.
 */
package com.im.stealthtalk.ui.view_models.share

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.share.eShareService
import com.im.stealthtalk.api.controls.share.enums.eShareFileTransferStatus
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventShareOperationFileSendingListUpdate
import com.im.stealthtalk.events.eEventShareOperationFileSendingProgressUpdate
import com.im.stealthtalk.events.eEventShareOperationFileSendingStatusUpdate
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.share.file_sending.eRecyclerItemShareFileSending
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelShareFileSending : eViewModel() {
    companion object {
        private const val TAG = "eViewModelShareFileSending"
    }

    private val limitLiveData = eMutableLiveData<Long>()
    private val itemsLiveData = eMutableLiveData<List<eRecyclerItem>>()
    /**
     * This backing list is shared with itemsLiveData. Handlers edit it in place and then call
     * setValue again so that observers are notified.
     */
    private val items: MutableList<eRecyclerItem> = ArrayList()

    private var operationId = with(eExtensionsInt) { Int.INVALID_ID }

    fun ObserveLimit(_owner: LifecycleOwner, _observer: Observer<Long>) {
        limitLiveData.observe(_owner, _observer)
    }

    fun ObserveItems(_owner: LifecycleOwner, _observer: Observer<List<eRecyclerItem>>) {
        itemsLiveData.observe(_owner, _observer)
    }

    fun Init(operationId: Int) {
        this.operationId = operationId

        val shareService = eShareService.Instance()

        if (shareService != null) {
            // If either the service or the task is missing, the items and their LiveData stay
            // untouched, but the limit is still published below.
            val initialItems = shareService.Task(this.operationId)?.Items()

            if (initialItems != null) {
                items.clear()
                items.addAll(initialItems)

                // Items whose status is already sending or sent are given full progress before
                // they are first shown.
                for (item in items) {
                    if (item is eRecyclerItemShareFileSending) {
                        CheckItemProgress(item)
                    }
                }

                itemsLiveData.value = items
            }
        }

        limitLiveData.value = eCore.Get().AccountsCtrl().TotalAvailableToSendThisMonth()
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // This case is not filtered by operation id, so any limits event refreshes the
            // allowance.
            2000 -> {
                OnEventFileTransferLimitsUpdate()
            }

            4002 -> {
                OnEventItemsUpdate((_event.Cast() as eEventShareOperationFileSendingListUpdate))
            }

            4003 -> {
                OnEventUploadFileEncryptingProgressUpdate((_event.Cast() as eEventShareOperationFileSendingProgressUpdate))
            }

            4004 -> {
                OnEventUploadFileStatusUpdate((_event.Cast() as eEventShareOperationFileSendingStatusUpdate))
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventFileTransferLimitsUpdate() {
        limitLiveData.setValue(eCore.Get().AccountsCtrl().TotalAvailableToSendThisMonth())
    }

    private fun OnEventItemsUpdate(update: eEventShareOperationFileSendingListUpdate) {
        // Only list updates are filtered by operation id. Status and progress updates below are
        // matched by subOperationId alone.
        if (operationId != update.operationId) {
            return
        }

        items.clear()
        items.addAll(update.items)

        itemsLiveData.setValue(items)
    }

    private fun OnEventUploadFileStatusUpdate(update: eEventShareOperationFileSendingStatusUpdate) {
        val item =
            items.find { it is eRecyclerItemShareFileSending && it.id == update.subOperationId }

        if (item != null && item is eRecyclerItemShareFileSending) {
            eLog.DEBUG(
                TAG,
                "[OnEventUploadFileEncryptingProgressUpdate] update progress for id/" + item.id + " to " + item.progress
            )

            // Stores the localized status text, which CheckItemProgress then compares against the
            // localized texts for SENDING and SENT.
            item.status = update.status.Lcz()

            CheckItemProgress(item)
        }

        // The list is republished even when no item matched the subOperationId.
        itemsLiveData.setValue(items)
    }

    private fun OnEventUploadFileEncryptingProgressUpdate(update: eEventShareOperationFileSendingProgressUpdate?) {
        eLog.DEBUG(TAG, "[OnEventUploadFileEncryptingProgressUpdate]")

        val item =
            items.find { it is eRecyclerItemShareFileSending && it.id == update?.subOperationId }

        if (item != null && item is eRecyclerItemShareFileSending) {
            eLog.DEBUG(
                TAG,
                "[OnEventUploadFileEncryptingProgressUpdate] update progress for id/" + item.id + " to " + item.progress
            )

            // The new value replaces the stored progress directly, so a later progress event can
            // lower the 1.0 that CheckItemProgress set.
            item.progress = update?.progress!!
        }

        itemsLiveData.setValue(items)
    }

    private fun CheckItemProgress(item: eRecyclerItemShareFileSending) {
        // Progress is only ever raised here; items with any other status keep the progress they
        // already had.
        if (item.status == eShareFileTransferStatus.S_SENDING.Lcz() || item.status == eShareFileTransferStatus.S_SENT.Lcz()) {
            item.progress = 1.0f
        }
    }
}
