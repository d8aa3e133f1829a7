/*
 * Keeps decoded chat previews, either Bitmaps or GifDrawables, in a memory-bounded LRU cache keyed
 * by "uidTRI:itemUid", and passes each one to at most one waiting callback per item.
 * ItemPreviewListenerAdd returns a cached preview at once; otherwise it registers the callback
 * and, if the preview is already extracted, starts a load. ItemPreviewLoadToCache finds and
 * decodes the file on an IO coroutine, then switches to Main to store the result, invoke the
 * matching listener and drop it. ItemPreviewForceUpdate evicts the entry, reloads it and posts a
 * chat item update event.
 */
package com.im.stealthtalk.api.controls.history_control.types

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache

import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessageWithPreview
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsFilePath

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pl.droidsonroids.gif.GifDrawable

class eHistoryItemsPreviewCache
{
    // Pairs a cache key with a callback that receives the loaded Bitmap or GifDrawable.
    internal class eListener(
        val itemEntranceId: String,
        val listener: (Any) -> Unit)

    // Only Bitmap or GifDrawable values may be stored, because sizeOf casts every non-Bitmap value
    // to GifDrawable.
    internal val cache: LruCache<String, Any>

    private val coroutineScope: CoroutineScope
    // ItemPreviewListenerAdd keeps at most one entry per key, and the loader removes that entry
    // once it has delivered a preview.
    internal var listeners: MutableList<eListener>

    init
    {
        val activityManager = eApplication.Instance().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // memoryClass is in megabytes, so 192 gives 192 / 8 = 24 MiB of budget; a missing service
        // or a non-positive value falls back to 32 MiB.
        val memoryClass = activityManager?.memoryClass

        // Use 1/8th of the available memory for this memory cache.
        cache = object : LruCache<String, Any>(
            if (memoryClass != null && memoryClass > 0)
                1024 * 1024 * (memoryClass / 8)
            else
                1024 * 1024 * 32)
        {
            // Entries are measured in bytes, so the limit above is a memory size; a GIF counts its
            // frame at 4 bytes a pixel.
            override fun sizeOf(key: String, value: Any): Int =
                if (value is Bitmap) value.byteCount else (value as GifDrawable).let { it.intrinsicWidth * it.intrinsicHeight * 4 }
        }

        // The scope defaults to Main, but loads override this with IO and return to Main only to
        // publish their result.
        coroutineScope = CoroutineScope(Dispatchers.Main + Job())

        listeners = mutableListOf()
    }

    // Clears only the cache; listeners and any load still running stay in place, so a load that
    // finishes later will refill the cache.
    fun Done()
    {
        eLog.DEBUG("eHistoryItemsPreviewCache", "[Done]")

        cache.evictAll()
    }

    fun ItemPreviewListenerAdd(
        _historyItem: eChatItemMessageWithPreview,
        _listener: (Any) -> Unit)
    {
        val
            itemEntranceId = ItemEntranceId(_historyItem.uidTRI, _historyItem.itemUid)
        val
            preview = cache[itemEntranceId]

        eLog.DEBUG("eHistoryItemsPreviewCache",
            "[ItemPreviewListenerAdd] itemEntranceId/$itemEntranceId, preview in cache/${preview != null}")

        // On a miss the callback is not invoked now; it waits until a load for this key succeeds.
        if (preview == null)
        {
            // Drops any earlier callback for the same item, so only the most recent caller gets
            // the preview.
            listeners.removeAll { it.itemEntranceId == itemEntranceId }
            listeners.add(eListener(itemEntranceId, _listener))

            eLog.DEBUG("eHistoryItemsPreviewCache",
                "[ItemPreviewListenerAdd] listeners/${listeners.joinToString { it.itemEntranceId }}")

            // When the preview is not extracted yet, no load starts here; the listener waits until
            // ItemPreviewForceUpdate loads the item or the listener is removed.
            if (_historyItem.isPreviewExtracted)
                ItemPreviewLoadToCache(_historyItem)
            else
                eLog.DEBUG("eHistoryItemsPreviewCache",
                    "[ItemPreviewListenerAdd] itemEntranceId/$itemEntranceId put to query")
        }
        else
        {
            eLog.DEBUG("eHistoryItemsPreviewCache",
                "[ItemPreviewListenerAdd] load img from cache")
            // On a hit the callback runs synchronously on the caller's thread, and nothing is
            // registered.
            _listener(preview)
        }
    }

    // Removing a listener does not stop a load that is already running; its result is still
    // cached, just not delivered.
    fun ItemPreviewListenerRemove(
        uidTRI: Int,
        itemUid: Int)
    {
        val itemEntranceId = ItemEntranceId(uidTRI, itemUid)
        listeners.removeAll { it.itemEntranceId == itemEntranceId }

        eLog.DEBUG("eHistoryItemsPreviewCache",
            "[ItemPreviewListenerRemove] listeners/${listeners.joinToString { it.itemEntranceId }}")
    }

    fun ItemPreviewForceUpdate(
        _historyItem: eChatItemMessageWithPreview)
    {
        val itemEntranceId = ItemEntranceId(_historyItem.uidTRI, _historyItem.itemUid)

        eLog.DEBUG("eHistoryItemsPreviewCache",
            "[ItemPreviewForceUpdate][$itemEntranceId]")

        // Evicting first means a later ItemPreviewListenerAdd registers and waits for the new
        // preview instead of getting the stale one.
        cache.remove(itemEntranceId)

        ItemPreviewLoadToCache(_historyItem)

        // The load above is asynchronous, so this event is usually sent before the new preview is
        // in the cache.
        eEventRouter.Send(eEventChatItemUpdate(_historyItem))
    }

    private fun ItemPreviewLoadToCache(
        _historyItem: eChatItemMessageWithPreview)
    {
        val itemEntranceId = ItemEntranceId(_historyItem.uidTRI, _historyItem.itemUid)

        eLog.DEBUG("eHistoryItemsPreviewCache",
            "[ItemPreviewLoadToCache][$itemEntranceId]")

        // File lookup and decoding run off the main thread.
        coroutineScope.launch(Dispatchers.IO)
        {
            eLog.DEBUG("eHistoryItemsPreviewCache",
                "[ItemPreviewLoadToCache][$itemEntranceId] extract started")

            var previewFile: File?
            if (_historyItem is eChatItemFile && _historyItem.fileTransferState == eFileTransferState.EXTRACTED &&
                _historyItem.previewInfo.IsGif())
            {
                // GIF with file transfer
                eLog.DEBUG("eHistoryItemsPreviewCache",
                    "[ItemPreviewLoadToCache][$itemEntranceId] approve GIF file for extracted FT")

                previewFile = File(
                    eUtilsFilePath.FileTransferExtracted(_historyItem.transferId, _historyItem.fileName))
            }
            else
            {
                // Normal preview
                eLog.DEBUG("eHistoryItemsPreviewCache",
                    "[ItemPreviewLoadToCache][$itemEntranceId] approve file for extracted preview")

                previewFile = eSessionMediaManager
                    .FileForExtractedPreview(_historyItem.uidTRI, _historyItem.itemUid)
            }

            // If the file is missing, the load ends and the listener stays registered without
            // being called.
            if (previewFile == null || !previewFile.exists())
            {
                eLog.ERROR("eHistoryItemsPreviewCache",
                    "[ItemPreviewLoadToCache][$itemEntranceId] file not exist")

                return@launch
            }

            val uri = Uri.fromFile(previewFile)
            // The decode path is chosen by eUtilsFile.IsGif on the resolved file, not by
            // previewInfo.
            if (!eUtilsFile.IsGif(uri))
            {
                eLog.DEBUG("eHistoryItemsPreviewCache",
                    "[ItemPreviewLoadToCache][$itemEntranceId] image")

                // inJustDecodeBounds is false, so decodeFile returns pixel data, not just
                // dimensions.
                val op = BitmapFactory.Options()
                op.inJustDecodeBounds = false
                op.outHeight = _historyItem.previewHeight
                op.outWidth = _historyItem.previewWidth

                try
                {
                    val
                        previewImage: Bitmap? = BitmapFactory.decodeFile(previewFile.path, op)

                    // A null result from decodeFile is dropped without a log, and the listener
                    // keeps waiting.
                    if (previewImage != null)
                    {
                        // Cache writes, listener list changes and the callback all run on the main
                        // thread, matching the thread of the other callers.
                        withContext(Dispatchers.Main)
                        {
                            cache.put(itemEntranceId, previewImage)

                            eLog.DEBUG("eHistoryItemsPreviewCache",
                                "[ItemPreviewLoadToCache][$itemEntranceId] image loaded listeners/{${listeners.joinToString { it.itemEntranceId }}}")

                            val
                                // Only the first match is invoked; ItemPreviewListenerAdd keeps
                                // one per key.
                                listener = listeners.firstOrNull { it.itemEntranceId == itemEntranceId }
                            listener?.listener?.invoke(previewImage)

                            // Removed after delivery, so later requests for this item are served
                            // straight from the cache.
                            listeners.removeAll { it.itemEntranceId == itemEntranceId }
                        }
                    }
                }
                catch (ex: Exception)
                {
                    eLog.ERROR("eHistoryItemsPreviewCache",
                        "[ItemPreviewLoadToCache][$itemEntranceId] can't decode bitmap")
                }
            }
            else
            {
                eLog.DEBUG("eHistoryItemsPreviewCache",
                    "[ItemPreviewLoadToCache][$itemEntranceId] GIF")

                try
                {
                    // Builds the drawable from the file while still on the IO dispatcher.
                    val gifDrawable = GifDrawable(previewFile)

                    withContext(Dispatchers.Main)
                    {
                        cache.put(itemEntranceId, gifDrawable)

                        eLog.DEBUG("eHistoryItemsPreviewCache",
                            "[ItemPreviewLoadToCache][$itemEntranceId] notify GIT loaded listeners/{${listeners.joinToString { it.itemEntranceId }}}")
                        listeners.firstOrNull { it.itemEntranceId == itemEntranceId }?.listener?.invoke(gifDrawable)
                        listeners.removeAll { it.itemEntranceId == itemEntranceId }
                    }
                }
                catch (ex: Exception)
                {
                    // A failed GIF load is logged at debug level only, and the listener stays
                    // registered.
                    eLog.DEBUG("eHistoryItemsPreviewCache",
                        "[ItemPreviewLoadToCache][$itemEntranceId] fail load gif/${previewFile.path}")
                }
            }
        }
    }

    // Builds the cache and listener key; for example, uidTRI 5 and itemUid 42 give "5:42".
    private fun ItemEntranceId(uidTRI: Int, itemUid: Int): String
    {
        return String.format("%d:%d", uidTRI, itemUid)
    }

    companion object
}
