/*
 * Models a chat row for a transferred file. At construction it picks a preview kind from the file
 * name's extension, and later it opens, shares or saves the file. TryOpenFileOrExport shows the
 * file found at previewInfo.fileUri. When that file is missing but the transfer state says the
 * data is held, it asks the file transfer control to export it instead. SaveToShare and
 * SaveToDownloads read the extracted copy under the external storage cache, keyed by transferId.
 * Update refreshes the parent's message fields first, then the transfer state, expiry, destruct
 * time and media protocol version.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventHistoryItemOpenFilePreview
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile

import java.io.File
import java.util.Locale

abstract class eChatItemFile(
    itemType: Int,
    uidTRI: Int,
    state: eChatMessageState,
    itemUid: Int,
    messageUid: Int,
    text: String?,
    endOfLogicalGroup: Boolean,
    selfDestructPeriod: eSelfDestructPeriod,
    dtLast: Long,
    dtSent: Long,
    dtReceived: Long,
    isRead: Boolean,
    partnerVerification: eVerificationType,
    transferId: Int,
    fileName: String,
    fileSize: Long,
    fileTransferExpirationDT: Long,
    fileTransferState: eFileTransferState,
    mediaProtocolVersion: eHistoryItemMigrationProtocolVersion
):
    eChatItemMessageWithPreview(
        itemType,
        uidTRI,
        state,
        itemUid,
        messageUid,
        text,
        endOfLogicalGroup,
        selfDestructPeriod,
        dtLast,
        dtSent,
        dtReceived,
        isRead,
        partnerVerification
    )
{
    /**
     * Holds the preview kind and the URIs a preview needs; this class sets only previewType, and
     * both URIs start null.
     */
    class ePreviewInfo
    {
        var fileUri: Uri? = null

        var thumbnailUri: Uri? = null

        var previewType: eUtilsFile.ePreviewType = eUtilsFile.ePreviewType.PT_UNSUPPORTED

        // Any kind other than PT_UNSUPPORTED counts as supported.
        fun IsSupported(): Boolean
        {
            return previewType != eUtilsFile.ePreviewType.PT_UNSUPPORTED
        }

        fun IsImage(): Boolean
        {
            return previewType == eUtilsFile.ePreviewType.PT_IMAGE
        }

        fun IsGif(): Boolean
        {
            return previewType == eUtilsFile.ePreviewType.PT_GIF
        }

        fun IsVideo(): Boolean
        {
            return previewType == eUtilsFile.ePreviewType.PT_VIDEO
        }

        fun IsPdf(): Boolean
        {
            return previewType == eUtilsFile.ePreviewType.PT_PDF
        }
    }

    /**
     * Must stay declared above the init block, because Kotlin runs initializers in order and the
     * init block would otherwise find this still null.
     */
    val previewInfo = ePreviewInfo()

    /**
     * Uses the constructor parameter fileName, since the fileName property below is not assigned
     * yet when this runs. An extension of exactly "gif" or "pdf" sets the kind directly; any other
     * extension goes through a MIME lookup.
     */
    init
    {
        // preview type is chosen by the file extension
        val fileExtension = eUtilsFile.FileExtension(fileName)

        when (fileExtension)
        {
            "gif" ->
            {
                previewInfo.previewType = eUtilsFile.ePreviewType.PT_GIF
            }

            "pdf" ->
            {
                previewInfo.previewType = eUtilsFile.ePreviewType.PT_PDF
            }

            else ->
            {
                // MimeTypeMap returns null for an extension it does not know, and that null is
                // passed on to GetFileTypeForMimeType.
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)

                val mediaFileType = eMediaFileType.GetFileTypeForMimeType(mimeType)

                // Image is tested before video; anything that is neither stays unsupported, which
                // later routes opening to an external app.
                previewInfo.previewType =
                    if (mediaFileType.IsImageFileType()) eUtilsFile.ePreviewType.PT_IMAGE
                    else if (mediaFileType.IsVideoFileType()) eUtilsFile.ePreviewType.PT_VIDEO
                    else eUtilsFile.ePreviewType.PT_UNSUPPORTED
            }
        }
    }

    /**
     * Left to each subclass; nothing in this class calls it.
     */
    abstract fun OnIconClick()

    val transferId: Int = transferId

    val fileName: String = fileName

    val fileSize: Long = fileSize

    var fileTransferExpirationDT: Long = fileTransferExpirationDT

    /**
     * An absolute time in epoch seconds, compared with the current time in
     * CalculateDurationToDestruct; it stays 0 until Update supplies a value.
     */
    var fileTimeToDestruct: Long = 0

    var fileTransferState: eFileTransferState = fileTransferState

    /**
     * Update leaves this field and isIncoming alone.
     */
    var progress: Int = 0

    var isIncoming: Boolean = false

    var mediaProtocolVersion: eHistoryItemMigrationProtocolVersion = mediaProtocolVersion

    /**
     * The parent's fields are refreshed first, then the file-specific ones; transferId, fileName
     * and fileSize are fixed at construction and cannot change here.
     */
    fun Update(
        state: eChatMessageState,
        text: String?,
        isRead: Boolean,
        selfDestructPeriod: eSelfDestructPeriod,
        dtLast: Long,
        dtSent: Long,
        dtReceived: Long,
        fileTransferState: eFileTransferState,
        fileTransferExpirationDT: Long,
        fileTimeToDestruct: Long,
        mediaProtocolVersion: eHistoryItemMigrationProtocolVersion
    )
    {
        super.Update(state, text, isRead, selfDestructPeriod, dtLast, dtSent, dtReceived)

        this.fileTransferState = fileTransferState

        this.fileTransferExpirationDT = fileTransferExpirationDT

        this.fileTimeToDestruct = fileTimeToDestruct

        this.mediaProtocolVersion = mediaProtocolVersion
    }

    /**
     * Once the file is exported, the remaining time is counted from fileTimeToDestruct: with
     * fileTimeToDestruct 1000 and a current epoch second of 940 the result is 60, and the result
     * goes negative once that time has passed. In every other state the full period from
     * selfDestructPeriod is returned.
     */
    override fun CalculateDurationToDestruct(): Long
    {
        return if (fileTransferState == eFileTransferState.DOWNLOADED_AND_EXPORTED)
        {
            fileTimeToDestruct - ((System.currentTimeMillis() / 1000).toLong())
        }
        else
        {
            selfDestructPeriod.SecondsToDestroy()
        }
    }

    override fun DropInternalState()
    {
        super.DropInternalState()

        // Set after the parent reset, so from then on the item reports its destruct time from
        // fileTimeToDestruct.
        fileTransferState = eFileTransferState.DOWNLOADED_AND_EXPORTED
    }

    /**
     * Works in two stages: show the file if it already exists on disk, otherwise ask for an
     * export. Any exception in the first stage is logged and falls through to the second stage
     * rather than returning.
     */
    protected fun TryOpenFileOrExport()
    {
        eLog.DEBUG("eChatItemFile", "[TryOpenFileOrExport]")

        // Each check guards the next: no URI, a URI without a path, or a path with no file on disk
        // all skip straight to the export stage.
        if
        (
            previewInfo.fileUri != null &&
            previewInfo.fileUri!!.path != null &&
            File(previewInfo.fileUri!!.path!!).exists()
        )
        {
            try
            {
                when (previewInfo.previewType)
                {
                    // Files without a preview are opened by an external app from the downloads
                    // folder. Before Q the added folder is empty, which leaves downloadsSystemPath
                    // followed by a bare separator.
                    eUtilsFile.ePreviewType.PT_UNSUPPORTED ->
                    {
                        var extractedFileFolder = ""

                        // on Q and later the file lies in an app-named subfolder of downloads
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            extractedFileFolder = eApplication.Instance().resources.getString(R.string.app_name)
                        }

                        val extractedFilePath =
                            eCore.Get().Config().downloadsSystemPath +
                            File.separator +
                            extractedFileFolder

                        eUtilsFile.OpenInExternalApp(extractedFilePath, fileName)
                    }

                    eUtilsFile.ePreviewType.PT_IMAGE,
                    eUtilsFile.ePreviewType.PT_GIF,
                    eUtilsFile.ePreviewType.PT_PDF,
                    eUtilsFile.ePreviewType.PT_VIDEO ->
                    {
                        // Previewable kinds are not opened here; instead an event carrying uidTRI
                        // and itemUid is sent.
                        eEventRouter.Send(
                            eEventHistoryItemOpenFilePreview
                            (
                                uidTRI,
                                itemUid
                            )
                        )
                    }

                    else ->
                    {

                    }
                }

                // Reached after either branch, so a file found on disk never triggers an export.
                return
            }
            catch (ex: Exception)
            {
                eLog.ERROR("eChatItemFile", "[TryOpenFileOrExport] ex/${ex.localizedMessage}")
            }
        }

        // Because && binds tighter than ||, UPLOADED qualifies only for itemType 11, while the two
        // downloaded states qualify for any type. In any other state nothing happens.
        if
        (
            fileTransferState == eFileTransferState.DOWNLOADED ||
            fileTransferState == eFileTransferState.DOWNLOADED_AND_EXPORTED ||
            fileTransferState == eFileTransferState.UPLOADED && itemType == 11
        )
        {
            eLog.DEBUG("eChatItemFile", "[TryOpenFileOrExport] file not exist - try decode")

            eCore.Get().FileTransferControl().ExportAndOpenDownloadedFile(
                transferId,
                uidTRI,
                fileName,
                fileSize,
                itemUid
            )
        }
    }

    /**
     * Does nothing unless previewInfo.fileUri is set, but the shared file is located from
     * transferId rather than from that URI. For example, transferId 42 and fileName "a.txt" give
     * PATH_STORAGE_EXTERNAL/cache/extracted/42/a.txt.
     */
    fun SaveToShare()
    {
        if (previewInfo.fileUri != null)
        {
            val extractedFilePath =
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL +
                File.separator +
                "cache/extracted" +
                File.separator +
                transferId.toString()

            val file = File(extractedFilePath, fileName)

            eUtilsFile.ShareFile(file)
        }
    }

    fun SaveToDownloads()
    {
        if (previewInfo.fileUri != null)
        {
            // The MIME type comes from the text after the last dot, lowercased, so "Report.PDF"
            // gives "pdf" and then "application/pdf". A name without a dot has lastIndexOf -1, so
            // the whole name is used as the extension.
            val mimeType = MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1)
                .lowercase(Locale.ROOT))

            // Builds the same extracted-file location as SaveToShare, joined into a single path.
            val srcPath =
                eUtilsEnvironment.PATH_STORAGE_EXTERNAL +
                File.separator +
                "cache/extracted" +
                File.separator +
                transferId.toString() +
                File.separator +
                fileName

            val src = File(srcPath)

            // Q and later write through MediaStore; older versions move the file and register it
            // with DownloadManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                OpenFileInExternalViewerQ(src, mimeType)
            }
            else
            {
                OpenFileInExternalViewerBeforeQ(src, mimeType)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun OpenFileInExternalViewerQ(_src: File, _mimeType: String?)
    {
        eLog.DEBUG("eChatItemFile", "[OpenFileInExternalViewerQ] _mimeType/$_mimeType")

        try
        {
            // The new entry goes to Downloads/<app_name>; the MIME type may be null when the
            // extension was unknown.
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Downloads.TITLE, fileName)
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.Downloads.MIME_TYPE, _mimeType)
            contentValues.put(MediaStore.Downloads.SIZE, fileSize)
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + File.separator + eApplication.Instance().resources.getString(R.string.app_name))

            // insert creates the entry and returns its URI; a null result skips both the copy and
            // the alarm.
            val uri = eApplication.Instance().contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

            if (uri != null)
            {
                // use closes both descriptors even if the copy throws. use also accepts a null
                // descriptor, which is why the inner null checks are needed.
                val sourcePfd = eApplication.Instance().contentResolver.openFileDescriptor(Uri.fromFile(_src), "r")
                sourcePfd.use {
                    val fileDescriptorSrc = sourcePfd?.fileDescriptor

                    val targetPfd = eApplication.Instance().contentResolver.openFileDescriptor(uri, "rw")
                    targetPfd.use {
                        val fileDescriptorDst = targetPfd?.fileDescriptor

                        if (fileDescriptorSrc != null && fileDescriptorDst != null)
                        {
                            eUtilsFile.CopyFile(fileDescriptorSrc, fileDescriptorDst, null)
                        }
                        else
                        {
                            eLog.ERROR("eChatItemFile", "[OpenFileInExternalViewerQ] can't copy file")
                        }
                    }
                }

                eCore.ShowAlarm(eLocalizationControl.Get("achat_file_saved_to_downloads") + " : " + fileName)
            }
        }
        catch (ex: Exception)
        {
            // Exceptions, for instance from opening the source file, are only logged, and no alarm
            // is shown.
            eLog.ERROR("eChatItemFile", "[OpenFileInExternalViewerQ] can't copy file/${ex.localizedMessage}")
        }
    }

    private fun OpenFileInExternalViewerBeforeQ(_src: File, _mimeType: String?)
    {
        eLog.DEBUG("eChatItemFile", "[OpenFileInExternalViewerBeforeQ] _mimeType/$_mimeType")

        try
        {
            // Before Q the file goes straight into downloadsSystemPath under its own name.
            var outFile = File(eCore.Get().Config().downloadsSystemPath, fileName)

            // Any existing file with the same name is deleted first, so the saved copy replaces
            // it.
            if (outFile.exists())
            {
                outFile.delete()
            }

            // move extracted file from temporary locaton to user's one

            eUtilsFile.FileMove(_src, outFile)

            val downloadManager = eUtilsAppServices.DownloadManager()

            // Title and description are both the file name. The two true flags make the entry
            // visible to the media scanner and show a download notification.
            downloadManager.addCompletedDownload(
                fileName,
                fileName,
                true,
                _mimeType,
                outFile.absolutePath,
                fileSize,
                true
            )

            eCore.ShowAlarm(eLocalizationControl.Get("achat_file_saved_to_downloads") + " : " + fileName)
        }
        catch (ex: Exception)
        {
            eLog.ERROR("eChatItemFile", "[OpenFileInExternalViewerBeforeQ] can't copy file/${ex.localizedMessage}")
        }
    }

    companion object
    {
    }
}
