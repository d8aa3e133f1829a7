/*
 * Plays a video whose Uri arrives in the "bundle_extra_uri" extra and lets the user copy it into
 * Downloads. OnCreateView reads the Uri into fileUri and places eFragmentPreviewVideo in a
 * placeholder container, which does the actual display. The save menu item follows a fixed order:
 * a storage permission check, then a copy of the file at the Uri's path into the MediaStore
 * Downloads collection on Android Q and newer, or into the configured downloads path on older
 * versions. Unlike the PDF viewer, the MIME type is derived from the file path.
 */
package com.im.stealthtalk.ui.activities

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.fragments.eFragmentPreviewVideo
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.eViewModelCall
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class aViewerVideo : eActivity<eViewModelCall>(eViewModelCall::class.java) {

    override fun OnCreateView(savedInstanceState: Bundle?, container: ViewGroup, layoutInflater: LayoutInflater): View? {
        FeaturesAdd(386)
        // The Uri is read before anything is inflated. A missing Uri finishes the activity and
        // returns no view.
        fileUri = intent.getParcelableExtra("bundle_extra_uri")
        if (fileUri == null) {
            finish()
            return null
        }
        val rootView = layoutInflater.inflate(R.layout.activity_with_fragment_placeholder, container, false)
        // The fragment is added only if the container exists and holds no fragment yet. When the
        // activity is recreated, the FragmentManager restores the previous fragment, so this check
        // stops a second copy from being added.
        if (rootView.findViewById<FrameLayout>(R.id.activity_with_fragment_placeholder_holder) != null
            && supportFragmentManager.findFragmentById(R.id.activity_with_fragment_placeholder_holder) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.activity_with_fragment_placeholder_holder,
                    eFragmentPreviewVideo.NewInstance(fileUri!!, true), null).commit()
        }
        return rootView
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        // Both viewers use the same localized preview title.
        SetTitle(eLocalizationControl.Get("file_transfer_file_preview_title"))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // This is the same menu resource the image and PDF viewers use, holding the save item.
        menuInflater.inflate(R.menu.menu_chat_image_detail, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        menu?.findItem(R.id.menu_chat_image_detail_save)?.setIcon(
            ContextCompat.getDrawable(this, R.drawable.ic_action_download))
        return true
    }

    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        when (_item.itemId) {
            // The save item returns true after starting the save; all other items go to the
            // superclass.
            R.id.menu_chat_image_detail_save -> { SaveVideoToDownloads() ; return true }
            else -> return super.onOptionsItemSelected(_item)
        }
    }

    /**
     * fileUri is set in OnCreateView and read by the save methods.
     */
    private var fileUri: Uri? = null

    private fun SaveVideoToDownloads() {
        // Saving goes ahead only on a granted result; a denial does nothing.
        eCore.Get().PermissionManager().Check(
            ePermission.STORAGE, object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean)
                { if (_granted) SaveVideoToDownloadsGranted() }
            })
    }

    private fun SaveVideoToDownloadsGranted() {
        try {
            if (fileUri == null) {
                return
            }

            fileUri!!.path ?: return

            val fileInfo = eUtilsFile.FileDisplayInfoByUri(fileUri!!) ?: return
            // A missing display name falls back to the current time in milliseconds plus ".mp4".
            val fileName = fileInfo.fileName ?: "${System.currentTimeMillis()}.mp4"

            // The source is read as a local file at the Uri's path; if that file does not exist,
            // the save stops without a message.
            val inputFile = File(fileUri!!.path!!)
            if (!inputFile.exists()) {
                return
            }

            // The entire video is read into memory before it is written. The alarm appears only
            // when a stream was obtained and the write succeeded.
            StreamCreateForGalleryFile(fileName)?.use { it.run {
                write(inputFile.readBytes())
                flush()
                close()
                eCore.ShowAlarm("${eLocalizationControl.Get("achat_file_saved_to_downloads")} : $fileName")
            } }
        } catch (e: Exception) {
            eLog.ERROR("aViewerVideo", "[SavePdfToDownloadsGranted] error/" + e.localizedMessage)
        }
    }

    private fun StreamCreateForGalleryFile(_fileName: String): OutputStream? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = contentResolver ?: return null
            val fileContentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, _fileName)
                // The MIME type comes from the file path, and fileUri and its path are
                // dereferenced here. This relies on the only caller having already returned when
                // either is null.
                put(MediaStore.MediaColumns.MIME_TYPE, eMediaFileType.GetFileType(fileUri!!.path!!).GetMimeType())
            }
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileContentValues)
            if (uri != null) {
                return resolver.openOutputStream(uri)
            }
        } else {
            // Below Q, the file is written straight into the configured downloads directory,
            // replacing any file with the same name.
            return FileOutputStream(File(
                eCore.Get().Config().downloadsSystemPath, _fileName))
        }
        return null
    }

    companion object {

        @JvmStatic
        fun Start(_context: Context, _fileUri: Uri) {
            _context.startActivity(
                Intent(_context, aViewerVideo::class.java).apply {
                    putExtra("bundle_extra_uri", _fileUri)
                }
            )
        }

    }

}
