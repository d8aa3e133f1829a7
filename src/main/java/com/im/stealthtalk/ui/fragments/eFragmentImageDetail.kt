/*
 * Shows a preview of one image that can come from a content Uri, a base64 string or a raw byte
 * array, switching between a thumbnail, a progress bar and an empty view. Each Init overload
 * stores a source and, except for the byte array, calls ResolveImage and then
 * PrepareViewForResolvedImage. ResolveImage either hands GIF bytes straight to the thumbnail or
 * creates an async task without starting it, and PrepareViewForResolvedImage starts any pending
 * task and picks which views are visible. Task results come back through listeners attached in
 * onResume and end in OnUriPreviewAvailable, which sets the final views.
 */
package com.im.stealthtalk.ui.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.custom_elements.thumbnail.eThumbnailViewPreview
import com.im.stealthtalk.ui.utils.async_tasks.eImageDecodeTask
import com.im.stealthtalk.ui.utils.async_tasks.eImageLoaderTask
import com.im.stealthtalk.ui.utils.async_tasks.eRecognizeFileTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.eViewModel

import java.io.InputStream

/**
 * Only the Uri source survives a configuration change through the saved state; the base64 text and
 * byte array are held only in fields.
 */
open class eFragmentImageDetail : eFragment<Any, eViewModel>(null, eViewModel::class.java) {
    private var uri: Uri? = null
    private var image64Base: String? = null
    /**
     * Set by ResolveImageByUri or ResolveImageByContent and started by
     * PrepareViewForResolvedImage; set back to null when its result arrives, when ClearImage runs
     * or in onDestroy.
     */
    private var imageAsyncTask: eAsyncTask<Void, *, Bitmap>? = null
    /**
     * Created only for a non-GIF Uri that is neither a .bin file nor a supported image type; its
     * listener clears it after handling the result.
     */
    private var fileAsyncTask: eAsyncTask<Void?, *, eRecognizeFileTask.eResult>? = null
    /**
     * Read only in onViewCreated, so Init(ByteArray) must be called before the view is created to
     * have any effect.
     */
    private var imgSource: ByteArray? = null

    private var contentView: View? = null
    private var thumbnailView: eThumbnailViewPreview? = null
    private var progressbarView: View? = null
    private var emptyView: TextView? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?) : View? {
        val _ret = _inflater.inflate(R.layout.image_detail, _container, false)

        contentView = _ret.findViewById(R.id.image_detail_content)
        thumbnailView = _ret.findViewById(R.id.image_detail_thumbnail)
        progressbarView = _ret.findViewById(R.id.image_detail_progressbar)
        emptyView = _ret.findViewById(R.id.image_detail_empty_view)

        return _ret
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
        // The uri is then read from saved state when present, otherwise from the arguments set by
        // NewInstance; a bundle without the key leaves uri null.
        super.onViewCreated(_rootView, _savedInstanceState)
        (_savedInstanceState ?: arguments)?.let { _bundle ->
            uri = _bundle.getParcelable(KEY_IMAGE_URI)
        }

        // A byte-array source skips the resolve step and is decoded on the main thread; a null
        // bitmap from undecodable bytes leads to the empty view.
        imgSource?.let { _imgSource ->
            val _bitmap = BitmapFactory.decodeByteArray(_imgSource,0, _imgSource.size)
            OnUriPreviewAvailable(_bitmap)
        } ?: {
            // The lambda after the elvis runs only when imgSource is null.
            ResolveImage()
            PrepareViewForResolvedImage()
        }()
    }

    override fun onResume() {
        eLog.DEBUG(
            TAG,
            "[onResume] "
        )
        super.onResume()

        // Listeners are attached here, so results of tasks started earlier are handled through
        // them.
        imageAsyncTask?.SetResultListener(imageLoadedListener)
        fileAsyncTask?.SetResultListener(object: eResultListener<eRecognizeFileTask.eResult> {
            override fun OnResult(_task: eAsyncTask<*, *, eRecognizeFileTask.eResult>, _result: eRecognizeFileTask.eResult) {
                // A file that was not recognized or has no thumbnail counts as having no preview.
                if (_result.type == eFileType.UNRECOGNIZED || _result.thumbnail == null) {
                    eLog.ERROR(
                        TAG,
                        "[OnResult]"
                    )
                    OnUriPreviewAvailable(null)
                } else {
                    try {
                        // The thumbnail arrives as base64 text; bad encoding or undecodable bytes
                        // throws or yields a null bitmap, and both end in the empty view.
                        Base64.decode(_result.thumbnail, Base64.DEFAULT)?.let {
                            val _bitmap = BitmapFactory.decodeByteArray(it,0, it.size)
                            OnUriPreviewAvailable(_bitmap)
                        }
                    } catch (_exception: Exception) {
                        eLog.ERROR(
                            TAG,
                            "[OnResult] _exception/${_exception.localizedMessage}"
                        )
                        OnUriPreviewAvailable(null)
                    }
                }
                // Cleared after every result, whichever branch ran.
                fileAsyncTask = null
            }
        })
    }

    override fun onPause() {
        super.onPause()

        // Only the image task is released on pause; the file task is left as it is.
        imageAsyncTask?.Release()
    }

    override fun onDestroy() {
        eLog.DEBUG(
            TAG,
            "[onDestroy][image64Base/${image64Base?.length}]"
        )
        super.onDestroy()

        imageAsyncTask?.cancel(false)
        imageAsyncTask = null
        ClearImage()
    }

    override fun onSaveInstanceState(_outState: Bundle) {
        super.onSaveInstanceState(_outState)

        // The uri may be null here, which restores as no uri.
        _outState.putParcelable(KEY_IMAGE_URI, uri)
    }

    fun Init(_image64Base: String) {
        eLog.DEBUG(
            TAG,
            "[Init] img size/${_image64Base.length}"
        )

        ClearImage()

        // ClearImage has already reset uri, so ResolveImage takes the base64 branch for this text.
        image64Base = _image64Base

        ResolveImage()
        PrepareViewForResolvedImage()
    }

    fun Init(_uri: Uri) {
        ClearImage()

        uri = _uri

        ResolveImage()
        PrepareViewForResolvedImage()
    }

    /**
     * Unlike the other overloads, this one neither clears the other sources nor resolves anything
     * at once.
     */
    fun Init(_imageSource: ByteArray) {
        imgSource = _imageSource
    }

    private fun ResolveImage() {
        // A uri takes precedence over base64 content; an empty or null base64 string matches no
        // branch, so no task is set and the empty view is shown.
        when {
            uri != null -> ResolveImageByUri()
            image64Base?.let {
                it.isNotEmpty()
            } == true -> ResolveImageByContent()
            else -> {}
        }
    }

    private fun ResolveImageByUri() {
        // A GIF is read whole and given to the thumbnail at once, with no task;
        // PrepareViewForResolvedImage then shows the thumbnail because IsContentGif is also true.
        if (eUtilsFile.IsGif(uri!!)) {
            var _eventInputFileDescriptor: InputStream? = null
            try {
                // A null context or a failed open leaves the thumbnail unchanged; the stream is
                // closed in finally in every case.
                _eventInputFileDescriptor = context?.contentResolver?.openInputStream(uri!!)
                _eventInputFileDescriptor?.let {
                    thumbnailView?.run {
                        GifViewUpdate(it.readBytes())
                    }
                }
            } catch (_exception: java.lang.Exception) {
                eLog.ERROR(
                    TAG,
                    "[ResolveImageByUri] can't open file - ${_exception.localizedMessage}"
                )
            } finally {
                try {
                    _eventInputFileDescriptor?.close()
                } catch (_e: java.lang.Exception) {
                    eLog.ERROR(
                        TAG,
                        "[ResolveImageByUri] can't close file - ${_e.localizedMessage}"
                    )
                }
            }
        } else {
            uri?.let {
                when {
                    // A .bin extension, compared without case, always goes to the image loader
                    // without checking the MIME type.
                    eUtilsFile.FileExtension(it).equals("bin", true) -> {
                        imageAsyncTask = eImageLoaderTask(it)
                    }
                    // A null result from the support check counts as not supported.
                    eApplication.Instance().contentResolver.getType(it)
                        .let { eMediaFileType.GetFileTypeForMimeType(it).IsSupportedImageFileType() ?: false } -> {
                        imageAsyncTask = eImageLoaderTask(it)
                    }
                    else -> {
                        // Anything else is sent through file recognition, whose thumbnail becomes
                        // the preview.
                        fileAsyncTask = eRecognizeFileTask(it)
                    }
                }
            }
        }
    }

    /**
     * Final step for every result path: the progress bar is always hidden, and a null bitmap hides
     * the content and shows the empty view.
     */
    private fun OnUriPreviewAvailable(_bitmap: Bitmap?) {
        eLog.DEBUG(
            TAG,
            "[OnUriPreviewAvailable] size/${_bitmap?.byteCount}"
        )
        thumbnailView?.run {
            SetThumbnailBitmap(_bitmap)
        }

        progressbarView?.let { it.visibility = View.GONE }
        if (_bitmap != null) {
            contentView?.let { it.visibility = View.VISIBLE }
            emptyView?.let { it.visibility = View.GONE }
            thumbnailView?.let { it.visibility = View.VISIBLE }
        } else {
            // The thumbnail's own visibility is left as it is here, since hiding contentView is
            // enough.
            contentView?.let { it.visibility = View.GONE }
            emptyView?.let { it.visibility = View.VISIBLE }
        }
    }

    private fun PrepareViewForResolvedImage() {
        eLog.DEBUG(
            TAG,
            "[PrepareViewForResolvedImage] image64Base/${image64Base?.length}"
        )
        when {
            // A GIF needs no task, since its bytes were already given to the thumbnail during
            // ResolveImage.
            IsContentGif() -> {
                thumbnailView?.let { it.visibility = View.VISIBLE }
                emptyView?.let { it.visibility = View.GONE }
                progressbarView?.let { it.visibility = View.GONE }
            }
            // Tasks are started here, not where they are created, and the progress bar stays
            // visible until OnUriPreviewAvailable hides it.
            imageAsyncTask != null || fileAsyncTask != null -> {
                eLog.DEBUG(
                    TAG,
                    "[PrepareViewForResolvedImage] execute tasks"
                )
                imageAsyncTask?.execute()
                fileAsyncTask?.execute()
                progressbarView?.let { it.visibility = View.VISIBLE }
                emptyView?.let { it.visibility = View.GONE }
                thumbnailView?.let { it.visibility = View.GONE }
            }
            else -> {
                // Reached when no source was set or the base64 text could not be decoded.
                emptyView?.let { it.visibility = View.VISIBLE }
                progressbarView?.let { it.visibility = View.GONE }
                thumbnailView?.let { it.visibility = View.GONE }
            }
        }
    }

    private fun ResolveImageByContent() {
        image64Base?.let {
            // Text that isn't base64 sets no task, so the empty view is shown.
            try {
                Base64.decode(it, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                null
            }?.let { _bytes ->
                if (IsContentGif()) {
                    // For base64 starting with "R0lG", the decoded bytes go straight to the GIF
                    // view.
                    thumbnailView?.run {
                        GifViewUpdate(_bytes)
                    }
                } else {
                    // The task is given the base64 string, not the decoded bytes; decoding above
                    // only decides whether a task is created at all.
                    imageAsyncTask = eImageDecodeTask(it)
                }
            }
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        emptyView?.text = eLocalizationControl.Get("preview_not_available")
    }

    private fun ClearImage() {
        eLog.DEBUG(
            TAG,
            "[ClearImage] image64Base/${image64Base?.length}"
        )

        // The file task and imgSource are not reset here.
        imageAsyncTask?.cancel(false)
        imageAsyncTask = null

        // Clearing both sources makes the next ResolveImage use only the source the caller sets
        // next.
        uri = null
        image64Base = null
    }

    // Without a uri, base64 content counts as GIF when it starts with "R0lG", the encoded "GIF"
    // signature
    protected fun IsContentGif(): Boolean =
        uri?.let {
            eUtilsFile.IsGif(it)
        } ?: image64Base?.let {
            it.startsWith("R0lG")
        } ?: false

    //
    // LISTENERS
    //
    private val imageLoadedListener = object: eResultListener<Bitmap> {
        // A null bitmap from the loader shows the empty view.
        override fun OnResult(_task: eAsyncTask<*, *, Bitmap>, _result: Bitmap?) {
            OnUriPreviewAvailable(_result)
            imageAsyncTask = null
        }
    }

    //
    // GETTERS
    //
    protected fun getUri(): Uri? = uri

    protected fun getImage64Base(): String? = image64Base

    //
    // STATIC
    //
    companion object {
        private const val TAG = "eFragmentImageDetail"
        // KEYS
        private const val KEY_IMAGE_URI = "KEY_IMAGE_URI"

        //
        // STATIC ACCESSORS
        //
        fun NewInstance(_imageUri : Uri): eFragmentImageDetail = eFragmentImageDetail().apply {
            // The uri travels as an argument, so onViewCreated resolves it once the views exist.
            val _bundle = Bundle()
            _bundle.putParcelable(KEY_IMAGE_URI, _imageUri)
            arguments = _bundle
        }
    }

}
