/*
 * Works out what kind of file a URI points to and, where it can, builds a thumbnail string for it,
 * all in the background. doInBackground turns the file extension into a MIME type and dispatches
 * on it: JPEG, JPG and PNG go to ProcessImage, GIF to ProcessGif and PDF to ProcessPdf. Anything
 * still unrecognized whose MIME type is in the video list is probed with libVLC in ProcessMedia.
 * PDF and video thumbnails pass through MakeThumbnail, and every failure ends as an UNRECOGNIZED
 * result with no thumbnail.
 */
package com.im.stealthtalk.ui.utils.async_tasks

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.webkit.MimeTypeMap

import com.im.stealthtalk.api.controls.file_transfer.enums.eFileType
import com.im.stealthtalk.api.file_manager.eFileImage
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile

import java.io.File
import java.io.IOException
import java.net.URI

import kotlin.math.roundToInt

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.util.VLCUtil

class eRecognizeFileTask(val uri: Uri) :
    eAsyncTask<Void?, Void?, eRecognizeFileTask.eResult>() {
    /**
     * type is the detected category; thumbnail is the compressed image string, or null when none
     * was produced.
     */
    class eResult(val type: eFileType, val thumbnail: String?)

    companion object{
        /**
         * Created once for the class and shared by the Media objects of every task; nothing here
         * releases it.
         */
        private val libVLC = LibVLC(eApplication.ApplicationContext())
    }

    override fun doInBackground(vararg p0: Void?): eResult {
        val fileExtension = eUtilsFile.FileExtension(uri)
        // Without an extension there is nothing to look up, so the file is reported unrecognized
        // at once.
        if(fileExtension == null)
            return eResult(eFileType.UNRECOGNIZED, null)

        try {
            val mimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)

            eLog.DEBUG("eRecognizeFileTask", "[doInBackground] mimeType/${mimeType}")

            // These comparisons ignore case, while the video check below uses exact ==.
            var result = if (mimeType.equals(eMediaFileType.JPEG.GetMimeType(), true) ||
                mimeType.equals(eMediaFileType.JPG.GetMimeType(), true) ||
                mimeType.equals(eMediaFileType.PNG.GetMimeType(), true)
            ) ProcessImage()
            else if (mimeType.equals(eMediaFileType.GIF.GetMimeType(), true))
                ProcessGif()
            else if (mimeType.equals(eMediaFileType.PDF.GetMimeType(), true))
                ProcessPdf()
            else
                eResult(eFileType.UNRECOGNIZED, null)

            // This is reached both for other MIME types and when an image, GIF or PDF step failed,
            // but the media probe only runs for the listed video MIME types.
            if (result.type == eFileType.UNRECOGNIZED)
                if (mimeType == eMediaFileType.VIDEO_ALL.GetMimeType() ||
                    mimeType == eMediaFileType.MPEG.GetMimeType() ||
                    mimeType == eMediaFileType.MPG.GetMimeType() ||
                    mimeType == eMediaFileType.MP4.GetMimeType() ||
                    mimeType == eMediaFileType.M4V.GetMimeType() ||
                    mimeType == eMediaFileType.V_3GP.GetMimeType() ||
                    mimeType == eMediaFileType.V_3GPP.GetMimeType() ||
                    mimeType == eMediaFileType.V_3G2.GetMimeType() ||
                    mimeType == eMediaFileType.V_3GPP2.GetMimeType() ||
                    mimeType == eMediaFileType.MKV.GetMimeType() ||
                    mimeType == eMediaFileType.WEBM.GetMimeType() ||
                    mimeType == eMediaFileType.TS.GetMimeType() ||
                    mimeType == eMediaFileType.AVI.GetMimeType() ||
                    mimeType == eMediaFileType.MPG_MP2P.GetMimeType() ||
                    mimeType == eMediaFileType.MPEG_MP2P.GetMimeType()
                )
                    result = ProcessMedia()

            return result
        } catch (ex: Exception) {
            // Any exception from the lookup or the processors is logged here and becomes the
            // UNRECOGNIZED result below.
            eLog.ERROR("eRecognizeFileTask", "[doInBackground] error/${ex.localizedMessage}")
        }

        return eResult(eFileType.UNRECOGNIZED, null)
    }

    private fun ProcessImage(): eResult {
        // Compress is called with 1024 * 100 = 102400; a null return makes the file UNRECOGNIZED
        // instead of IMAGE.
        val encodedBitmap = eFileImage(uri).Compress(1024 * 100)
        return encodedBitmap?.let { eResult(eFileType.IMAGE, encodedBitmap) }
            ?: eResult(eFileType.UNRECOGNIZED, null)
    }

    private fun ProcessGif(): eResult {
        // This is the same as ProcessImage except that a success is tagged GIF.
        val encodedBitmap = eFileImage(uri).Compress(1024 * 100)
        return encodedBitmap?.let { eResult(eFileType.GIF, encodedBitmap) }
            ?: eResult(eFileType.UNRECOGNIZED, null)
    }

    private fun ProcessPdf(): eResult {
        try {
            // A null file descriptor returns before any renderer is built.
            val pdfRenderer = PdfRenderer(
                eApplication.Instance().contentResolver.openFileDescriptor(uri, "r")
                    ?: return eResult(eFileType.UNRECOGNIZED, null)
            )

            // use closes the page and the renderer even when returning from inside the block; only
            // page 0 is drawn, at its own size, before MakeThumbnail shrinks it.
            pdfRenderer.use {
                it.openPage(0).use { page ->
                    val bitmap =
                        Bitmap.createBitmap(
                            page.width,
                            page.height,
                            Bitmap.Config.ARGB_8888
                        )
                    page.render(
                        bitmap,
                        null,
                        null,
                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                    )

                    return eResult(eFileType.PDF, MakeThumbnail(bitmap))
                }
            }
        } catch (ex: IOException) {
            eLog.ERROR("eRecognizeFileTask", "[ProcessPdf] ${ex.localizedMessage}")
        }

        return eResult(eFileType.UNRECOGNIZED, null)
    }

    private fun ProcessMedia(): eResult {
        eLog.DEBUG("eRecognizeFileTask","[ProcessMedia]")
        // A new Media is made on each call and released in the finally block on every return path.
        val media = Media(libVLC,uri)
        try {

        // A failed parse or a media with zero tracks goes to the else branch.
        if(media.parse() && media.trackCount != 0){
            var video = false
            var sound = false

            for(trackID in 0 until  media.trackCount){
                val track = media.getTrack(trackID)

                // The first video track ends the scan and counts only with a non-zero width and
                // height; each audio track before it overwrites sound, so a 128000 bitrate track
                // followed by a 0 bitrate track leaves sound false.
                if(track.type == Media.Track.Type.Video){
                    if(track is Media.VideoTrack && track.width != 0 && track.height != 0)
                         video = true
                    break
                }else if(track.type == Media.Track.Type.Audio && track is Media.AudioTrack)
                    sound = track.bitrate != 0
            }

            return if(video) {
                val bitmap =
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                        ThumbnailUtils.createVideoThumbnail(File(URI(media.uri.toString())),
                            Size(512,384),null)
                    else
                        media.uri.path?.let {
                            ThumbnailUtils.createVideoThumbnail(
                                it,
                                MediaStore.Images.Thumbnails.MINI_KIND
                            )
                        }
                // A missing bitmap still gives VIDEO, just with a null thumbnail.
                eResult(eFileType.VIDEO, bitmap?.let { MakeThumbnail(it) })
            }
            else{
                // Without a usable video track the file is SOUND only if the last audio track seen
                // had a non-zero bitrate.
                if(sound)  eResult(eFileType.SOUND,null)
                else eResult(eFileType.UNRECOGNIZED, null)
            }
        }
        else{
            // The thumbnail is fetched only to log its size, and the result is UNRECOGNIZED
            // whatever comes back.
            val thumbnail  = VLCUtil.getThumbnail(libVLC,uri,300,300)
            eLog.DEBUG("eRecognizeFileTask","[ProcessMedia] data size/${thumbnail?.size}")

            return eResult(eFileType.UNRECOGNIZED, null) //TODO:нет возможности отсечь аудио от видео
        }
        } finally {
            media.release()
        }
    }

    private fun MakeThumbnail(bitmap: Bitmap): String {
        // The target box is 70% of the configured screen width and 1.5 times that in height: for
        // 1080, 1080 * 0.7 = 756 and 756 * 1.5 = 1134.
        val width = (eCore.Get().Config().screenWidth * 0.7).toFloat().roundToInt()
        val height = (width * 1.5).toFloat().roundToInt()
        val bitmapAdjusted = eFileImage.GetAdjustBitmap(
            bitmap.width,
            bitmap.height,
            false,
            width,
            height,
            bitmap
        )
        // The adjusted bitmap is compressed with the same 1024 * 100 argument that the image path
        // uses.
        return eFileImage.CompressToString(bitmapAdjusted, 1024 * 100)
    }
}
