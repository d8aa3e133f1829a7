/*
 * Exports a received file and then opens it. Start creates a child eOperationFileExport with this
 * object as its owner and the same ids, and forwards each JNI event to it after the base handling.
 * When the child completes, the file is opened in the in-app preview if the history item received
 * a file Uri. Otherwise a copy is published to the public Downloads folder and an external app is
 * launched. A child failure fails this operation, and after any open attempt it completes, because
 * copy and launch errors are only logged.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_export

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.eOperationFileTransfer
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventHistoryItemOpenFilePreview
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import java.io.File
import java.io.FileDescriptor
import java.util.Locale

class eOperationFileExportOpen (
    _owner : eOperationOwner,
    id : Int,
    transferId : Int,
    private val partnerUidTRI : Int,
    private val fileName : String,
    private val fileSize : Long,
    private val historyItemUid : Int)
    : eOperationFileTransfer(_owner, id), eOperationOwner {

    companion object;

    /**
     * Holds the child export from Start until it reports completion or failure. While it is null,
     * events are no longer forwarded.
     */
    private var operation : eOperationFileExport? = null

    // //////////////////////////////////////////////////////////////////////
    // Init
    // //////////////////////////////////////////////////////////////////////

    init {
        this.transferId = transferId
    }

    // //////////////////////////////////////////////////////////////////////
    // Operation control
    // //////////////////////////////////////////////////////////////////////

    override fun Start(): Boolean {
        if (super.Start()) {
            // The child gets this operation's id, so its id filter matches the events native code
            // sends for this request.
            operation = eOperationFileExport(
                this, id, transferId, partnerUidTRI, fileName, historyItemUid)
            if(operation!!.Start())
                return true
        }
        // Reached when either the base start or the child start fails. The safe call skips Stop
        // when no child was created.
        operation?.Stop()
        return false
    } //Start

    // //////////////////////////////////////////////////////////////////////
    // JNI events and dispatch
    // //////////////////////////////////////////////////////////////////////

    override fun OnJNIEventHandle (_event : eJNIEvent) {
        // The base handles the event first, then the child, which ignores events whose id is not
        // its own.
        super.OnJNIEventHandle(_event)

        operation?.OnJNIEventHandle(_event)
    } //OnJNIEventHandle

    // //////////////////////////////////////////////////////////////////////
    // File export
    // //////////////////////////////////////////////////////////////////////

    private fun OpenExportedFile() {
        eLog.DEBUG("eOperationFileExportOpen", "[OpenExportedFile]")
        // The path is built by hand, for example transferId 12 and "doc.pdf" give <external
        // storage>/cache/extracted/12/doc.pdf.
        val exportedFile = File(
            eUtilsEnvironment.PATH_STORAGE_EXTERNAL + File.separator + "cache/extracted" + File.separator +
                    transferId + File.separator + fileName
        )
        val session = eCore.Get().HistoryControl().SessionFind(partnerUidTRI)
        val item = session?.items?.Find(historyItemUid)
        if (item is eChatItemFile) {
            // eOperationFileExport sets fileUri only for previewable types, so a non-null Uri
            // selects the in-app preview.
            if (item.previewInfo.fileUri != null) {
                eLog.DEBUG("eOperationFileExportOpen", "[OpenExportedFile] internal preview available")
                eEventRouter.Send(eEventHistoryItemOpenFilePreview(partnerUidTRI, historyItemUid))
            }
            else {
                eLog.DEBUG("eOperationFileExportOpen", "[OpenExportedFile] internal preview NOT available")
                OpenFileInExternalViewer(exportedFile)
            }
        }
        // Completes even when the item is missing or is not a file item, in which case nothing is
        // opened.
        OnComplete()
    } //OpenExportedFile


    private fun OpenFileInExternalViewer(_exportedFile : File) {
        eLog.DEBUG("eOperationFileExportOpen", "[OpenFileInExternalViewer]")
        // The extension is the text after the last dot, lowercased, so "Photo.JPG" gives "jpg". A
        // name without a dot is looked up whole; an unknown extension yields a null mime type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(
            fileName.lastIndexOf('.') + 1).lowercase(Locale.ROOT))
        // From Android Q onward the file is published through MediaStore. Older versions move the
        // file into the downloads directory directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            OpenFileInExternalViewerQ(_exportedFile, mimeType)
        } else {
            OpenFileInExternalViewerBeforeQ(_exportedFile, mimeType)
        }
    } //OpenFileInExternalViewer


    @RequiresApi(Build.VERSION_CODES.Q)
    private fun OpenFileInExternalViewerQ(_exportedFile : File, _mimeType : String?) {
        eLog.DEBUG("eOperationFileExportOpen", "[OpenFileInExternalViewerQ] _mimeType/$_mimeType")
        try {
            val values: ContentValues = ContentValues().apply {
                put(MediaStore.Downloads.TITLE, fileName)
                put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                put(MediaStore.Downloads.MIME_TYPE, _mimeType)
                put(MediaStore.Downloads.SIZE, fileSize)
                // Places the entry under Download/<app name>, the same folder that is opened after
                // the copy.
                put(MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + eApplication.Instance().resources.getString(R.string.app_name))
            }
            // If insert returns null, nothing is copied or opened, and the caller still completes.
            val uri: Uri? = eApplication.Instance().contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                // Both descriptors are closed by use, even on exceptions. The export is copied
                // here, so the cache file remains, whereas the pre-Q path moves it.
                eApplication.Instance().contentResolver.openFileDescriptor(Uri.fromFile(_exportedFile), "r").use { sourcePfd ->
                    eApplication.Instance().contentResolver.openFileDescriptor(uri, "rw").use { targetPfd ->
                        val source: FileDescriptor? = sourcePfd?.fileDescriptor
                        val target: FileDescriptor? = targetPfd?.fileDescriptor
                        if (source != null && target != null)
                            eUtilsFile.CopyFile(source, target, null)
                        else
                            eLog.ERROR("eOperationFileExportOpen", "[OpenFileInExternalViewerQ] can't copy file")
                    }
                }
                // The external app is launched on the UI thread, using the configured downloads
                // path plus the app-name folder that RELATIVE_PATH targeted.
                eUtilsUiThread.Post {
                    eUtilsFile.OpenInExternalApp(
                        eCore.Get().Config().downloadsSystemPath + File.separator + eApplication.Instance().resources.getString(R.string.app_name),
                        fileName)
                }
            }
        }
        catch (e : Exception) {
            // Any failure is only logged; OpenExportedFile still completes the operation
            // afterwards.
            eLog.ERROR("eOperationFileExportOpen", "[OpenFileInExternalViewerQ] can't copy file/" + e.localizedMessage)
        }
    } //OpenFileInExternalViewerQ


    private fun OpenFileInExternalViewerBeforeQ(_exportedFile : File, _mimeType : String?) {
        eLog.DEBUG("eOperationFileExportOpen", "[OpenFileInExternalViewerBeforeQ] _mimeType/$_mimeType")
        try {
            val targetFile = File(eCore.Get().Config().downloadsSystemPath, fileName)
            // An existing file with the same name is deleted first, so the move can take its
            // place.
            if (targetFile.exists()) targetFile.delete()
            eUtilsFile.FileMove(_exportedFile, targetFile)
            val downloadManager = eUtilsAppServices.DownloadManager()
            // Registers the moved file as a completed download that the media scanner may index,
            // and shows a notification for it.
            downloadManager.addCompletedDownload(fileName,fileName,
                true,_mimeType,targetFile.absolutePath, fileSize, true)
            eUtilsUiThread.Post {
                eUtilsFile.OpenInExternalApp(eCore.Get().Config().downloadsSystemPath, fileName)
            }
        }
        catch (e : Exception) {
            eLog.ERROR("eOperationFileExportOpen", "[OpenFileInExternalViewerBeforeQ] can't copy file/" + e.localizedMessage)
        }
    } //OpenFileInExternalViewerBeforeQ

    // //////////////////////////////////////////////////////////////////////
    // eOperationOwner
    // //////////////////////////////////////////////////////////////////////

    override fun OnOperationComplete(_operation : eOperation) {
        eLog.DEBUG("eOperationFileExportOpen", "[OnOperationComplete]")
        // The child reference is cleared before opening, so later JNI events are no longer
        // forwarded to the finished child.
        operation = null
        OpenExportedFile()
    } //OnOperationComplete


    override fun OnOperationFail(_operation : eOperation) {
        eLog.DEBUG("eOperationFileExportOpen", "[OnOperationFail]")
        // The child's failure is passed on as this operation's failure, and nothing is opened.
        operation = null
        OnFail()
    } //OnOperationFail
} //eOperationFileExportOpen
