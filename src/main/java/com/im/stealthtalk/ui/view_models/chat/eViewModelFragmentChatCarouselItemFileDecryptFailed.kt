/*
 * Supplies the date shown for a file item whose decryption failed. Init checks both ids, stores
 * them, and publishes the item's sent time, formatted in full, through fileDateLiveData.
 */
package com.im.stealthtalk.ui.view_models.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentChatCarouselItemFileDecryptFailed : eViewModel()
{
    companion object
    {
        private val TAG = "eViewModelFragmentChatCarouselItemFileDecryptFailed"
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

    /**
     * Holds the formatted sent time. It is set at most once per successful Init.
     */
    private val fileDateLiveData = eMutableLiveData<String>()
    fun ObserveFileDate(
        _owner: LifecycleOwner,
        _observer: Observer<String>) =
        fileDateLiveData.observe(
            _owner,
            _observer
        )

    fun Init(
        _partnerUidTRI : Int,
        _historyItemUid : Int)
    {
        // An invalid session or item id is logged and ignored. The stored ids keep their earlier
        // values and no date is published.
        if(_partnerUidTRI.IsNotValidId() || _historyItemUid.IsNotValidId())
        {
            eLog.ERROR(TAG, "[Init] wrong init data $_partnerUidTRI or $_historyItemUid")
            return
        }

        partnerUidTRI = _partnerUidTRI
        historyItemUid = _historyItemUid

        // The date is published only if the session, its item list and the item are all found.
        // Otherwise observers receive nothing.
        eCore.Get()
            .HistoryControl()
            .SessionFind(partnerUidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(_historyItemUid)?.let _item@{ item ->
                        fileDateLiveData.setValue(
                            eTimestamp.TimestampFormattedFull(item.dtSent)
                        )
                    }
                }
            }
    }
}
