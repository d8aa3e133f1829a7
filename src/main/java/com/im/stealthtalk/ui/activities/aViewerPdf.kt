/*
 * Displays a PDF whose Uri arrives in the "bundle_extra_uri" extra and lets the user copy it into
 * Downloads. Start puts the Uri into the intent. OnCreateView inflates the layout, keeps the
 * PDFView and calls Initialize, which reads the Uri into pdfUri and loads it. The options menu has
 * one save item. Choosing it runs a storage permission check, and only a granted result leads to
 * SavePdfToDownloadsGranted, which reads the same pdfUri. StreamCreateForGalleryFile then picks
 * the MediaStore Downloads collection on Android Q and newer, or a plain file under the configured
 * downloads path on older versions.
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
import androidx.core.content.ContextCompat
import com.github.barteksc.pdfviewer.PDFView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.eViewModelCall
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Shows a PDF passed by Uri and allows saving it to Downloads
 */
class aViewerPdf : eActivity<eViewModelCall>(eViewModelCall::class.java) {

    /*
    |--------------------------------------------------------------------------
    | API methods
    |--------------------------------------------------------------------------
    */

    companion object {
        @JvmStatic
        fun Start(_context: Context, _uri: Uri) {
            _context.startActivity(
                Intent(_context, aViewerPdf::class.java).apply {
                    // This key must match the one read in Initialize, or the viewer finishes at
                    // once.
                    putExtra("bundle_extra_uri", _uri)
                })
        }
    }

    /*
    |--------------------------------------------------------------------------
    | Activity overrides
    |--------------------------------------------------------------------------
    */

    /**
     * Activity creation
     */
    override fun OnCreateView(savedInstanceState: Bundle?, container: ViewGroup,
                              layoutInflater: LayoutInflater): View?
    {
        FeaturesAdd(386)

        val rootView = layoutInflater.inflate(R.layout.fragment_preview_pdf, container, false)
            .apply {
                // pdfViewer is assigned here, before Initialize runs, because Initialize loads the
                // document into it.
                pdfViewer = findViewById(R.id.fragment_preview_pdf_viewer)
            }

        Initialize(intent)

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // The save item comes from the shared menu_chat_image_detail resource; returning true
        // makes the menu show.
        menuInflater.inflate(R.menu.menu_chat_image_detail, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        // The save item's icon is swapped for the download icon each time the menu is prepared.
        menu?.findItem(R.id.menu_chat_image_detail_save)
            ?.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_download))

        return true
    }

    /**
     * Only the save item is handled here; every other item, such as the home button, goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        when (_item.itemId) {
            R.id.menu_chat_image_detail_save -> {
                SavePdfToDownloads()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(_item)
            }
        }
    }

    /*
    |--------------------------------------------------------------------------
    | Private methods
    |--------------------------------------------------------------------------
    */

    /**
     * Loads the PDF from the intent's Uri, from a file path for "file" scheme
     */
    private fun Initialize(intent: Intent) {
        pdfUri = intent.getParcelableExtra("bundle_extra_uri")
        if (pdfUri == null) {
            // Without a Uri there is nothing to show, so the activity closes before anything is
            // loaded.
            finish()
            return
        }
        try {
            // A "file" scheme is opened as a File from its path, and a null path leaves the
            // configurator null so nothing loads. Any other scheme, such as content, is handed to
            // fromUri.
            val configurator: PDFView.Configurator? = if (pdfUri!!.scheme == "file") {
                pdfUri!!.path?.let { pdfViewer?.fromFile(File(it)) }
            } else {
                pdfViewer?.fromUri(pdfUri)
            }
            // The configurator opens on the first page (index 0), allows double-tap zoom and puts
            // a spacing of 2 between pages; load starts rendering.
            configurator?.run {
                enableDoubletap(true)
                defaultPage(0)
                enableAntialiasing(true)
                spacing(2)
                load()
            }
        } catch (e: Exception) {
            // Load errors are only logged, so the activity stays open with an empty viewer.
            eLog.ERROR("aViewerPdf", "[Initialize] error/" + e.localizedMessage)
        }
    }

    private fun SavePdfToDownloads() {
        // A denied permission does nothing and gives the user no message.
        eCore.Get().PermissionManager().Check(
            ePermission.STORAGE, object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(
                    _permissions: ePermission, _granted: Boolean
                ) {
                    if (_granted) {
                        SavePdfToDownloadsGranted()
                    }
                }
            })
    }

    private fun SavePdfToDownloadsGranted() {
        try {
            if (pdfUri == null) {
                return
            }

            pdfUri!!.path ?: return

            // Without display info the save is abandoned. A missing name falls back to the current
            // time in milliseconds plus ".pdf".
            val fileInfo = eUtilsFile.FileDisplayInfoByUri(pdfUri!!) ?: return
            val fileName = fileInfo.fileName ?: "${System.currentTimeMillis()}.pdf"

            // The bytes are read from the Uri's path as a local file. If no file exists at that
            // path, the save stops without a message.
            val inputFile = File(pdfUri!!.path!!)
            if (!inputFile.exists()) {
                return
            }

            // The whole file is read into memory in one call. The success alarm is shown only when
            // a stream was obtained and the write did not throw.
            StreamCreateForGalleryFile(fileName)?.use { stream ->
                stream.write(inputFile.readBytes())
                stream.flush()
                stream.close()
                eCore.ShowAlarm("${eLocalizationControl.Get("achat_file_saved_to_downloads")} : $fileName")
            }
        } catch (e: Exception) {
            eLog.ERROR("aViewerPdf", "[SavePdfToDownloadsGranted] error/" + e.localizedMessage)
        }
    }

    /**
     * On Android Q and newer, a Downloads row is inserted with the name and PDF MIME type, and
     * null is returned if there is no resolver or the insert fails. Older versions open a
     * FileOutputStream directly, which overwrites an existing file with the same name.
     */
    private fun StreamCreateForGalleryFile(_fileName: String): OutputStream? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = contentResolver ?: return null
            val fileContentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, _fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, eMediaFileType.PDF.GetMimeType())
            }
            val uri = resolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileContentValues
            )
            if (uri != null) {
                return resolver.openOutputStream(uri)
            }
        } else {
            return FileOutputStream(File(eCore.Get().Config().downloadsSystemPath, _fileName))
        }
        return null
    }

    /**
     * Applies localized texts to the screen
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("file_transfer_file_preview_title"))
    }

    /*
    |--------------------------------------------------------------------------
    | Variables
    |--------------------------------------------------------------------------
    */

    private var pdfViewer: PDFView? = null
    /**
     * pdfUri is set in Initialize and read later by the save path.
     */
    private var pdfUri: Uri? = null
}
