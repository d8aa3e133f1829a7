/*
 * Backs the carousel page for a file item that has been decrypted. Init stores the session and
 * item ids, then publishes the item's preview type with its file Uri, along with its formatted
 * sent time. SaveToShare and SaveToDownloads later use the same stored ids to look the item up
 * again and pass the request on to it. Init must therefore run before either save method;
 * otherwise they search with INVALID_ID.
 */
package com.im.stealthtalk.ui.view_models.chat

import android.net.Uri

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentChatCarouselItemFileDecrypted : eViewModel()
{
    companion object
    {
        private val TAG = "eViewModelFragmentChatCarouselItemFileDecrypted"
    }

    private var partnerUidTRI : Int =
        Int.INVALID_ID
    private var historyItemId : Int =
        Int.INVALID_ID

    /**
     * Pairs the preview type with the file Uri. The Uri may be null, so observers must handle a
     * preview type that has no file.
     */
    private val previewInfoLiveData = eMutableLiveData<Pair<eUtilsFile.ePreviewType, Uri?>>()
    fun ObservePreviewInfo(
        _owner: LifecycleOwner,
        _observer: Observer<Pair<eUtilsFile.ePreviewType, Uri?>>) =
        previewInfoLiveData.observe(
            _owner,
            _observer
        )

    private val fileDateLiveData = eMutableLiveData<String>()
    fun ObserveFileDate(
        _owner: LifecycleOwner,
        _observer: Observer<String>) =
        fileDateLiveData.observe(
            _owner,
            _observer
        )

    /**
     * The ids are stored as given, without validation. An id with no matching session or item
     * leaves both LiveData values unset.
     */
    fun Init(
        _partnerUidTRI : Int,
        _historyItemId : Int)
    {
        partnerUidTRI = _partnerUidTRI
        historyItemId = _historyItemId

        eCore.Get()
            .HistoryControl()
            .SessionFind(partnerUidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(_historyItemId)?.let _item@{ item ->
                        eLog.DEBUG(
                            TAG,
                            "[Init][$partnerUidTRI][$historyItemId] item found"
                        )

                        // Only an eChatItemFile has preview info. Other item types skip this step
                        // but still get a file date below.
                        when (item)
                        {
                            // update preview info
                            is eChatItemFile ->
                                previewInfoLiveData.setValue(
                                    Pair(
                                        item.previewInfo.previewType,
                                        item.previewInfo.fileUri
                                    ))
                        }

                        // update file date
                        fileDateLiveData.setValue(
                            eTimestamp.TimestampFormattedFull(
                                item.dtSent
                            )
                        )
                    }
                }
            }
    }

    /**
     * The item is looked up afresh on each call instead of being kept as a reference, so the call
     * acts on the item as HistoryControl currently holds it. Non-file items are ignored.
     */
    fun SaveToShare()
    {
        eCore.Get()
            .HistoryControl()
            .SessionFind(partnerUidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(historyItemId)?.let _item@{ item ->
                        eLog.DEBUG(
                            TAG,
                            "[SaveToShare][$partnerUidTRI][$historyItemId] item found"
                        )

                        when
                        {
                            item is eChatItemFile ->
                                item.SaveToShare()
                        }
                    }
                }
            }
    }

    /**
     * Uses the same lookup as SaveToShare. Only an eChatItemFile can be saved, and a missing
     * session or item makes the call do nothing.
     */
    fun SaveToDownloads()
    {
        eCore.Get()
            .HistoryControl()
            .SessionFind(partnerUidTRI)
            ?.let _session@{ session ->
                session.items?.let _recycler@{ recycler ->
                    recycler.Find(historyItemId)?.let _item@{ item ->
                        eLog.DEBUG(
                            TAG,
                            "[SaveToDownloads][$partnerUidTRI][$historyItemId] item found"
                        )

                        when
                        {
                            item is eChatItemFile ->
                                item.SaveToDownloads()
                        }
                    }
                }
            }
    }
}
