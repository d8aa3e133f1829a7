/*
 * Reports extraction progress for one file item as a whole percentage. Init validates and stores
 * the session and item ids. Progress update events are then filtered by both ids before their
 * progress is scaled and published. Events that arrive before a successful Init are compared
 * against INVALID_ID.
 */
package com.im.stealthtalk.ui.view_models.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractProgressUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentChatCarouselItemFileDecrypting : eViewModel()
{
    companion object
    {
        private val TAG = "eViewModelFragmentChatCarouselItemFileDecrypting"
    }

    private var partnerUidTRI : Int =
        Int.INVALID_ID
    private var historyItemUid : Int =
        Int.INVALID_ID

    private val thumbnailLiveData = eMutableLiveData<ByteArray>()
    fun ObserveThumbnail(
        _owner: LifecycleOwner,
        _observer: Observer<ByteArray>) =
        thumbnailLiveData.observe(
            _owner,
            _observer
        )

    private val decryptingProgressLiveData = eMutableLiveData<Int>()
    fun ObserveDecryptingProgress(
        _owner: LifecycleOwner,
        _observer: Observer<Int>) =
        decryptingProgressLiveData.observe(
            _owner,
            _observer
    )

    fun Init(
        _partnerUidTRI : Int,
        _historyItemUid : Int)
    {
        // Invalid ids are logged and the previously stored ids are kept, so progress events are
        // still filtered by whatever was stored before.
        if(_partnerUidTRI.IsNotValidId() || _historyItemUid.IsNotValidId())
        {
            eLog.ERROR(TAG, "[Init] wrong init data $_partnerUidTRI or $_historyItemUid")
            return
        }

        partnerUidTRI = _partnerUidTRI
        historyItemUid = _historyItemUid
    }

    /**
     * Only progress update events are handled here; every other event goes to the base class.
     */
    override fun OnEvent(_event: eEvent) {
        when(_event.ID())
        {
            // file transfer extract progress update
            2004 ->
            {
                OnEventFileTransferExtractingProgressUpdate(
                    _event.Cast()
                )
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventFileTransferExtractingProgressUpdate(
        _data: eEventFileTransferExtractProgressUpdate)
    {
        eLog.DEBUG(
            TAG,
            "[OnEventFileTransferExtractingProgressUpdate][$partnerUidTRI][$historyItemUid]"
        )

        // Both ids must match the stored ones. An event for a different session or item changes
        // nothing.
        if (partnerUidTRI != _data.partnerUidTRI)
            return

        if (historyItemUid != _data.historyItemUid)
            return

        eLog.DEBUG(
            TAG,
            "[OnEventFileTransferExtractingProgressUpdate][$partnerUidTRI][$historyItemUid] progress/${_data.progress}"
        )

        // The progress is multiplied by 100 and truncated toward zero, so a progress of 0.375
        // becomes 37 and 0.999 becomes 99.
        decryptingProgressLiveData
            .setValue(
                (_data.progress * 100).toInt()
            )
    }
}
