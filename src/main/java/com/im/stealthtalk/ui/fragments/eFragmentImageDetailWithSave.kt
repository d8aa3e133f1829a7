/*
 * Adds a save action to the image detail screen that writes the shown picture into shared storage.
 * A menu tap picks the route: base64 GIF data is written as is, other base64 data is decoded to a
 * Bitmap by a background task and re-encoded as JPEG, and content known only by Uri is copied byte
 * for byte. Each route first asks the permission manager for storage access and does nothing when
 * it is refused. Every write goes through StreamCreateForGalleryFile, which uses MediaStore or a
 * direct file depending on the Android version.
 */
package com.im.stealthtalk.ui.fragments

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.async_tasks.eImageDecodeTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import kotlin.io.readBytes

@Suppress("unused")
class eFragmentImageDetailWithSave : eFragmentImageDetail() {

    /**
     * Non-null only while a decode runs; the menu handler treats it as a busy flag and the result
     * listener clears it.
     */
    private var imageDecodeAsyncTask: eAsyncTask<Void, *, Bitmap>? = null

    init {
        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater) {
        super.onCreateOptionsMenu(_menu, _inflater)
        _inflater.inflate(R.menu.menu_chat_image_detail, _menu)
    }

    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        return when (_item.itemId) {
            R.id.menu_chat_image_detail_save -> {
                // Base64 content takes precedence over a Uri. Example: with both set and no decode
                // running, the base64 route is taken; while a decode runs and a Uri exists, the
                // Uri copy starts instead.
                if(imageDecodeAsyncTask == null && getImage64Base() != null){

                    if(IsContentGif()){
                        SaveGifToGallery()
                    }else {
                        imageDecodeAsyncTask = eImageDecodeTask(_base64 = getImage64Base()!!)
                        imageDecodeAsyncTask!!.SetResultListener(imageLoadedListener)
                        imageDecodeAsyncTask!!.execute()
                    }

                }else if(getUri() != null){
                    SaveFileToDownloads()
                }else{
                    // Reached only when the Uri is null and either a decode is already running or
                    // there is no base64 data.
                    eLog.ERROR("eFragmentImageDetailWithSave", "[onOptionsItemSelected][image64Base/${getImage64Base()?.length}] already storing")
                }
                // The tap counts as handled on every branch, including the logged one.
                true
            }
            else -> {
                super.onOptionsItemSelected(_item)
            }
        }
    }

    private val imageLoadedListener = object : eResultListener<Bitmap> {
        override fun OnResult(_task: eAsyncTask<*, *, Bitmap>, _result: Bitmap?) {
            // Cleared before saving, so a later tap can start a new decode even when this one
            // yielded null.
            imageDecodeAsyncTask = null

            _result?.apply {
                SaveImageToGallery(_bitmap = _result)
            }
        }
    }

    private fun SaveImageToGallery(_bitmap: Bitmap){
        // Only a granted result continues; a refusal shows no message.
        eCore.Get().PermissionManager().Check(
            _permission = ePermission.STORAGE,
            _listener = object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean) {
                    if(_granted) SaveImageToGalleryGranted(_bitmap = _bitmap)
                }
            })
    }

    private fun SaveGifToGallery(){
        eCore.Get().PermissionManager().Check(
            _permission = ePermission.STORAGE,
            _listener = object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean){
                    if(_granted) SaveGifToGalleryGranted()
                }
            })
    }

    private  fun SaveFileToDownloads(){
        eCore.Get().PermissionManager().Check(
            _permission = ePermission.STORAGE,
            _listener = object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean){
                    if(_granted) SaveFileToDownloadsGranted()
                }
            })
    }

    private fun SaveGifToGalleryGranted(){
        // The name comes from the clock, e.g. 1234567 ms gives 1234567.gif.
        val prefix: String = System.currentTimeMillis().toString()
        val suffix: String = ".gif"
        val filename: String = "$prefix$suffix"

        StreamCreateForGalleryFile(
            _filename = filename,
            _isGif = true)?.apply{
            if(getImage64Base() != null){
                // The GIF's own bytes are written, decoded from the stored base64 text.
                write(Base64.decode(getImage64Base()!!, Base64.DEFAULT))
                var msg: String = eLocalizationControl.Get("achat_image_saved_to_gallery")
                msg += " : $filename"

                eLog.DEBUG("eFragmentImageDetailWithSave", "[SaveGifToGalleryGranted] $msg")

                eCore.ShowAlarm(msg)
                close()
            }
        }

    }

    private fun SaveImageToGalleryGranted(_bitmap: Bitmap){
        val prefix: String = System.currentTimeMillis().toString()
        val suffix: String = ".jpg"
        val filename: String = "$prefix$suffix"

        val stream = StreamCreateForGalleryFile(
            _filename = filename,
            _isGif = false)

        stream?.apply{
            // JPEG at quality 100, the highest setting the format offers.
            _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)

            var msg: String = eLocalizationControl.Get("achat_image_saved_to_gallery")
            msg += " : $filename"

            eLog.DEBUG("eFragmentImageDetailWithSave", "[SaveImageToGalleryGranted] $msg")

            eCore.ShowAlarm(msg)
            close()
        }
    }

    private fun SaveFileToDownloadsGranted(){
        try {

            // The Uri must carry a path, because the bytes are read from that path as a File;
            // content without one is skipped.
            if(getUri() != null && getUri()!!.path != null){
                eUtilsFile.FileDisplayInfoByUri(_fileUri = getUri()!!)?.apply{

                    // Falls back to the clock plus ".pdf" when the display info has no name, e.g.
                    // 1234567.pdf.
                    val fileName: String = this.fileName ?: "${System.currentTimeMillis()}.pdf"
                    val file = File(getUri()!!.path!!)

                    // The whole file is read into memory and written in one call; use closes the
                    // stream even if the write throws, and the catch below logs the error.
                    if(file.exists()){
                        // The copy goes through the gallery stream, so on Q and later it lands
                        // under Pictures just like the image saves.
                        StreamCreateForGalleryFile(
                            _filename = fileName,
                            _isGif = eUtilsFile.IsGif(_fileUri = getUri()!!))?.use{ stream ->
                            stream.write(file.readBytes())
                            eCore.ShowAlarm(
                            eLocalizationControl.Get("achat_image_saved_to_gallery")
                            + " : $fileName")
                        }
                    }

                }
            }

        }catch(e: Exception){
            eLog.ERROR("eFragmentImageDetailWithSave", "[SaveFileToDownloadsGranted] error/${e.localizedMessage}")
        }
    }

    /**
     * The caller owns the returned stream and must close it. On Q and later it returns null when
     * there is no context or resolver, or when the insert yields no Uri; below Q the
     * FileOutputStream constructor throws instead if the file cannot be opened.
     */
    private fun StreamCreateForGalleryFile(_filename: String, _isGif: Boolean): OutputStream? {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.contentResolver?.let{

                val values = ContentValues().apply {
                    put(
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        _filename
                    )

                    // MIME type order: the GIF flag wins, then the type derived from the base
                    // Uri's path, then JPEG.
                    if(_isGif) {
                        put(
                            MediaStore.MediaColumns.MIME_TYPE,
                            eMediaFileType.GIF.GetMimeType()
                        )
                    }else if(getUri() != null && getUri()!!.path != null){
                        put(
                            MediaStore.MediaColumns.MIME_TYPE,
                            eMediaFileType.GetFileType(getUri()!!.path!!).GetMimeType()
                        )
                    }else{
                        put(
                            MediaStore.MediaColumns.MIME_TYPE,
                            eMediaFileType.JPEG.GetMimeType()
                        )
                    }

                    // RELATIVE_PATH places the new entry under the public Pictures directory.
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES
                    )
                }

                // insert creates the MediaStore entry first; openOutputStream then writes the
                // content into it.
                val uri: Uri? = it.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

                uri?.let { imageUri ->
                    it.openOutputStream(imageUri)
                }

            }
        } else{
            // Below Q the file goes straight into the public Pictures folder, and a file that
            // already has the same name is overwritten.
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val image = File(imagesDir, _filename)
            FileOutputStream(image)
        }
    }

    companion object

}
