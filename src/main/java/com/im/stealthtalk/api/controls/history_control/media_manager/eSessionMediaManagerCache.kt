/*
 * Keeps downscaled preview bitmaps of extracted media for one session in an in-memory LRU cache,
 * keyed by item uid. Callers register a one-shot callback per item with ListenerAdd. A cache hit
 * answers at once; otherwise a coroutine decodes a reduced bitmap from the item's file on the IO
 * dispatcher, caches it and calls the waiting listener on the main thread. processingItems stops a
 * second load of the same item while one is running. Init must run first to set uidTRI and create
 * the cache, and Done cancels pending loads and drops the cache.
 */
package com.im.stealthtalk.api.controls.history_control.media_manager

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class eSessionMediaManagerCache
{
    companion object
    {
        // The path ends with a separator, so item file names can be appended directly when
        // building each item's path.
        private val rootFolder : String = String.format( "%s%s%s%s", eUtilsEnvironment.PATH_FOLDER_CACHE, File.separator, "extracted_media", File.separator)
    }

    // The Main dispatcher keeps the listener and processing lists on the main thread, apart from
    // the decode step. The scope is cancelled once in Done, and a cancelled scope starts no
    // further loads.
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())

    // Null before Init and after Done. Every access uses a safe call, so calls outside that window
    // find nothing cached and store nothing.
    var imageCache: LruCache<Int, Bitmap>? = null
    var uidTRI: Int = with(eExtensionsInt) { Int.INVALID_ID }
    // Holds at most one listener per item uid. A listener is removed once it has been called or
    // once its load fails.
    var listeners: MutableList<eListener> = mutableListOf()
    // Item uids whose load is in flight. An entry leaves when the file is missing, decoding fails,
    // or the decoded image has been cached.
    val processingItems: MutableList<Int> = mutableListOf()

    data class eListener(
        val itemUid: Int, val completer: (Bitmap)->Unit
    )

    fun Init( uidTRI : Int )
    {
        this.uidTRI = uidTRI

        val activityManager = eApplication.Instance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val memoryClass = activityManager?.memoryClass

        // Cache limit is a sixteenth of the app's memory class, 16 MB if it is unknown
        imageCache = object : LruCache<Int, Bitmap>(if ( memoryClass != null && memoryClass > 0 ) ( memoryClass / 16 ) * 1024 * 1024 else 16 * 1024 * 1024)
        {
            // Entries are sized in bytes to match the byte-based limit. For example, a memory
            // class of 192 gives a 12 MB cap, and least-recently-used bitmaps are evicted when
            // their total byteCount exceeds it.
            override fun sizeOf( key: Int, value: Bitmap ): Int = value.byteCount
        }
    }

    fun Done()
    {
        // Cancelling first stops running loads from writing into the cache or calling listeners
        // after teardown.
        coroutineScope.cancel("By API")

        imageCache?.evictAll()
        imageCache = null

        eLog.DEBUG( "eSessionMediaManagerCache", "[Done][${uidTRI}] listeners/${listeners.joinToString { it.itemUid.toString() }}" )

        listeners.clear()
    }

    fun ListenerAdd( itemUid: Int, _completer: (Bitmap)->Unit )
    {
        var cacheImage = imageCache?.get(itemUid)
        if ( cacheImage != null )
        {
            eLog.DEBUG( "eSessionMediaManagerCache", "[ListenerAdd][${uidTRI}][${itemUid}] loaded from cache" )

            _completer(cacheImage)
        }
        else
        {
            // A second registration for an item that already has a listener is ignored, and its
            // callback is never called.
            if (listeners.any{ it.itemUid == itemUid } == false)
            {
                listeners.add(eListener(itemUid, _completer))

                eLog.DEBUG("eSessionMediaManagerCache", "[ListenerAdd][${itemUid}] listeners/${listeners.joinToString { it.itemUid.toString() }}")

                // A load already in flight will serve this listener when it finishes, so no second
                // load is started.
                if (processingItems.any { it == itemUid } == false) {
                    ItemPreviewLoadToCache(itemUid)
                }
            }
        }
    }

    fun ListenerRemove( _itemUid: Int )
    {
        eLog.DEBUG( "eSessionMediaManagerCache", "[ListenerRemove][${uidTRI}][${_itemUid}] " )

        // A load in flight keeps running and still caches its result; only the callback is
        // dropped.
        listeners.removeAll { it.itemUid == _itemUid }
    }

    fun ItemPreviewLoadToCache( _itemUid: Int )
    {
        eLog.DEBUG( "eSessionMediaManagerCache", "[ItemPreviewCacheLoad][${uidTRI}] _itemUid/${_itemUid} start extract file" )

        if ( processingItems.any { it == _itemUid } == false )
        {
            processingItems.add( _itemUid );

            coroutineScope.launch {

                eLog.DEBUG( "eSessionMediaManagerCache", "[ItemPreviewCacheLoad][${uidTRI}][${_itemUid}] start processingItems/{${processingItems.joinToString { it.toString() }}}" )

                // For example, uidTRI 5 and item 42 give "<rootFolder>5_42.bin".
                val itemFile = File(String.format("%s%d_%d.bin", rootFolder, uidTRI, _itemUid))

                if ( itemFile.exists() == false )
                {
                    // A missing file ends the load, and the waiting listener is dropped without
                    // being called.
                    processingItems.remove( _itemUid )
                    listeners.removeAll { it.itemUid == _itemUid }
                    return@launch
                }

                val image = LoadImagePreviewFromFile( itemFile )

                if ( image != null )
                {
                    // Hand the preview to the waiting listener on the main thread
                    coroutineScope.launch( Dispatchers.Main ) {

                        imageCache?.put(_itemUid, image)

                        eLog.DEBUG(
                            "eSessionMediaManagerCache",
                            "[ItemPreviewLoadToCache][${uidTRI}][${_itemUid}] preview ready listeners/{${listeners.joinToString { it.itemUid.toString() }}}"
                        )

                        val listener = listeners.firstOrNull { it.itemUid == _itemUid }
                        if (listener != null)
                        {
                            listener.completer(image)
                            // Removing the listener after calling it makes it fire once; a later
                            // ListenerAdd for this item gets the cached bitmap instead.
                            listeners.remove(listener)
                        }

                        processingItems.remove( _itemUid )
                    }
                }
                else
                {
                    // Decoding failed, so the listener is discarded uncalled and a later
                    // ListenerAdd may retry the load.
                    processingItems.remove( _itemUid )
                    listeners.removeAll { it.itemUid == _itemUid }
                }
            }

            // Logged right after launch, before the coroutine body has run.
            eLog.DEBUG( "eSessionMediaManagerCache", "[ItemPreviewCacheLoad][${uidTRI}] end processingItems/[${processingItems.joinToString { it.toString() }}]" )
        }
    }

    private suspend fun LoadImagePreviewFromFile( itemFile: File ) : Bitmap?
    {
        // Set inside the IO block and read after control returns, so null means the file could not
        // be decoded.
        var result: Bitmap? = null

        withContext(Dispatchers.IO){

            eLog.DEBUG( "eSessionMediaManagerCache", "[LoadImagePreviewFromFile][${uidTRI}][${itemFile.name}]" )

            // Read only the image bounds first to pick a sample size
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(itemFile.path, options)
            // A bounds pass on a file BitmapFactory cannot decode leaves both dimensions at -1, so
            // decoding is skipped.
            if (options.outWidth != -1 && options.outHeight != -1)
            {
                // The target is a third of the screen width minus 4 dp.
                val targetWidth = (eCore.Get().Config().screenWidth / 3 - with(eExtensionsInt) { 4.DpToPixel() }).toFloat()
                val targetSize = when {
                    // The shorter side is compared with the target, so the preview's shorter side
                    // stays at least the target width.
                    options.outWidth > options.outHeight -> options.outHeight
                    else -> options.outWidth
                }

                // For example, a 350 px target and a 1000 px shorter side give about 2.86. That
                // truncates to a sample size of 2; ratios below 1 give 0, which BitmapFactory treats as 1.
                val aspectRatio = targetSize.toFloat() / targetWidth

                options.inJustDecodeBounds = false
                options.inSampleSize = aspectRatio.toInt()

                result = BitmapFactory.decodeFile(itemFile.path, options)

                eLog.DEBUG( "eSessionMediaManagerCache", "[LoadImagePreviewFromFile][${uidTRI}][${itemFile.name}] aspectRation/${aspectRatio}, preview size/${result?.byteCount}" )
            }
        }

        eLog.DEBUG( "eSessionMediaManagerCache", "[LoadImagePreviewFromFile][${uidTRI}] preview size/${result?.byteCount}" )

        return result
    }
}
