/*
 * Looks up one chat history item by session and item id, publishes whether its image data is ready
 * and when it was sent through LiveData, and offers share and save-to-gallery actions. Init must
 * succeed first, because it stores the item in historyItem and both actions do nothing while that
 * is null. Sharing an image message copies its .bin file under the media root to a .jpeg in the
 * cache copy folder and shares the copy. Sharing a file item shares its file from the extracted
 * cache folder. Saving decodes the .bin file to a bitmap on the IO dispatcher, writes it as a JPEG
 * through MediaStore or the public Pictures folder, and shows a localized alert on the main
 * thread.
 */
package com.im.stealthtalk.ui.view_models.chat

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgImage
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class eViewModelFragmentChatCarouselItemImage : eViewModel() {

    /**
     * Set only by Init when the item is found, and read by both actions.
     */
    private var historyItem: eChatItemMessage? = null

    /**
     * Starts false and changes only when Init finds an item.
     */
    private val imageDataAvailableLiveData = eMutableLiveData(false)
    fun ObserveImageDataAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean?>) {
        imageDataAvailableLiveData.observe(_owner, _observer)
    }

    private val fileDateLiveData = eMutableLiveData<String?>()
    fun ObserveFileDate(_owner: LifecycleOwner, _observer: Observer<String?>) {
        fileDateLiveData.observe(_owner, _observer)
    }

    /**
     * Returns without touching either LiveData when the session, its items or the item cannot be
     * found, so observers keep earlier values.
     */
    fun Init(_uidTRI: Int, _itemUID: Int) {
        val session = eCore.Get().HistoryControl().SessionFind(_uidTRI)
        if (session == null) {
            return
        }

        session.items?.let { items ->
            items.Find(_itemUID)?.let {
                eLog.DEBUG(MOD, "[Init][${_uidTRI}][${_itemUID}] item found")
                historyItem = it

                // A file item counts as ready when it is EXTRACTED, or in any other state when its
                // preview is extracted. An image message needs an extracted preview, and any other
                // item type reports false.
                imageDataAvailableLiveData.value = if (it is eChatItemFile) {
                        (it.fileTransferState == eFileTransferState.EXTRACTED || it.isPreviewExtracted)
                    }
                    else if (it is eChatItemMsgImage) { (it.isPreviewExtracted) }
                    else { false }
                fileDateLiveData.value = eTimestamp.TimestampFormattedFull(it.dtSent)
            }
        }
    }

    fun SaveToShare() {
        historyItem?.let { message ->
            eLog.DEBUG(MOD, "[SaveToShare][${message.uidTRI}][${message.itemUid}] item found")

            if (message is eChatItemMsgImage) {
                // Other image messages are skipped silently.
                if (message.IsMigratedToV1() && message.isPreviewExtracted) {
                    val rootPath = eSessionMediaManager.rootPath
                    // For example, uidTRI 5 and itemUid 12 read 5_12.bin under rootPath and write
                    // PATH_FOLDER_CACHE/copy/5_12.jpeg.
                    val ifileName = String.format("%d_%d.bin", message.uidTRI, message.itemUid)
                    val iFile = File(rootPath, ifileName)

                    val separator = File.separator
                    val ofileName = String.format("%d_%d.jpeg", message.uidTRI, message.itemUid)
                    val path =
                        String.format(
                            "%s%s%s%s%s",
                            eUtilsEnvironment.PATH_FOLDER_CACHE, separator, "copy", separator, ofileName
                        )
                    val dstFile = File(path)

                    // The share is attempted only when CopyFile reports success.
                    if (eUtilsFile.CopyFile(iFile, dstFile, null)) {
                        eUtilsFile.ShareFile(dstFile)
                    }
                }
            }
            else if (message is eChatItemFile) {
                if (message.fileTransferState != eFileTransferState.DOWNLOADED_AND_EXPORTED) {
                    TODO("Implement")
                }
                // The file is looked up by the item's fileName under
                // externalFolderPath/cache/extracted.
                val path =
                    String.format(
                        "%s%s%s", eCore.Get().Config().externalFolderPath, File.separator, "cache/extracted"
                    )
                val file = File(path, message.fileName)

                eUtilsFile.ShareFile(file)
            }
        }
    }

    fun SaveToGallery() {
        historyItem?.let {
            eLog.DEBUG(MOD, "[SaveToGallery][${it.uidTRI}][${it.itemUid}] item found")
            SaveImageToGallery(it)
        }
    }

    /**
     * Decoding, writing and closing all run on the IO dispatcher. Only the success alert is posted
     * back to the main dispatcher.
     */
    private fun SaveImageToGallery(message: eChatItemMessage) {
        eLog.DEBUG(MOD, "[SaveImageToGallery]")
        viewModelScope.launch(Dispatchers.IO) {
            // The name comes from the current time, not from the item's ids, so repeated saves of
            // one image create separate gallery entries.
            val fileName = "${System.currentTimeMillis()}.jpeg"
            eLog.DEBUG(MOD, "[SaveImageToGallery] fileName/${fileName}")
            // A bitmap is decoded from the same uidTRI_itemUid.bin path for a migrated image
            // message with an extracted preview, or for a file item whose media protocol version
            // is migrated. Every other case yields null. A decode that fails also yields null, and
            // nothing is saved.
            val bitmap = if (message is eChatItemMsgImage) {
                if (message.IsMigratedToV1() && message.isPreviewExtracted) {
                    val filePath =
                        String.format(
                            "%s%s%d_%d.bin",
                            eSessionMediaManager.rootPath,
                            File.separator,
                            message.uidTRI,
                            message.itemUid
                        )
                    BitmapFactory.decodeFile(filePath)
                }
                else {
                    null
                }
            }
            else if (message is eChatItemFile && message.mediaProtocolVersion.IsMigratedToV1()) {
                val filePath =
                    String.format(
                        "%s%s%d_%d.bin",
                        eSessionMediaManager.rootPath,
                        File.separator,
                        message.uidTRI,
                        message.itemUid
                    )
                BitmapFactory.decodeFile(filePath)
            }
            else {
                null
            }

            // A failure while creating the stream is logged and turned into null. A null stream,
            // whether from a failure or returned directly, skips the write.
            bitmap?.let { bmp ->
                runCatching { StreamCreateForGalleryFile(fileName) }.onFailure { e ->
                    eLog.ERROR(MOD, "[SaveImageToGallery] create file failed - ${e.localizedMessage}")
                }.getOrNull()?.let { file ->
                    eLog.DEBUG(MOD, "[SaveImageToGallery] save to file")
                    try {
                        // Quality 100 is the highest JPEG quality compress accepts.
                        val saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, file)

                        // The stream is closed before the result is checked, so the gallery entry
                        // is finished whether or not compress succeeded.
                        file.close()

                        if (saved) {
                            // The alert is launched on Main because this coroutine is still on the
                            // IO dispatcher.
                            viewModelScope.launch(Dispatchers.Main) {
                                eCore.ShowAlarm("${eLocalizationControl.Get("achat_image_saved_to_gallery")} : $fileName")
                            }
                        }
                        else {
                            eLog.ERROR(MOD, "[SaveImageToGallery] save file failed - compress returned false")
                        }
                    }
                    catch (e: Exception) {
                        // Exceptions from compress or close are logged here and not rethrown, so
                        // the coroutine ends quietly.
                        eLog.ERROR(MOD, "[SaveImageToGallery] save file failed - ${e.localizedMessage}")
                    }
                }
            }
        }
    }

    /**
     * On Android Q and later this inserts a MediaStore image row with the name, the JPEG MIME type
     * and a Pictures relative path, then opens a stream on the returned URI. It returns null if
     * the resolver or URI is null. Earlier versions open a FileOutputStream in the public Pictures
     * directory, which can throw; the caller's runCatching catches that.
     */
    private fun StreamCreateForGalleryFile(_fileName: String) : OutputStream? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            eApplication.Instance().contentResolver?.let { resolver ->
                var outputStream: OutputStream? = null
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, _fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, eMediaFileType.JPEG.GetMimeType())
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                imageUri?.let {
                    outputStream = resolver.openOutputStream(it)
                }
                outputStream
            }
        }
        else {
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val file = File(imagesDir, _fileName)
            return FileOutputStream(file)
        }
    }

    companion object {
        /**
         * Tag passed to every eLog call in this class.
         */
        private const val MOD = "eViewModelFragmentChatCarouselItemImage"
    }
}
