/*
 * Shows a media thumbnail as either a still image or an animated GIF, fitted into a placeholder
 * box that each subclass sizes in its init block. The two child views are created lazily through
 * the subclass factory methods on first use and then reused, with only one visible at a time.
 * Still images are decoded, scaled by PrepareBitmap with the factor ScaleFactorUpdate stores, and
 * usually given rounded corners. GIF bytes go to the GIF view, and the size it reports becomes
 * this layout's size.
 */
package com.im.stealthtalk.ui.custom_elements.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.gif_view.eGifView
import com.im.stealthtalk.ui.utils.eUtilsPicture

import java.io.InputStream

abstract class eThumbnailView(_context: Context, _attrs: AttributeSet) : ConstraintLayout(_context, _attrs) {
    // views
    private var imageView: ImageView? = null
    private var gifView: eGifView? = null

    private var scaleFactor: Float = 1f
    /**
     * Box in pixels that thumbnails are fitted into; subclasses assign both in init before any
     * update call, since every scaling step compares against or divides by them.
     */
    protected var placeholderWidth: Int = 0
    protected var placeholderHeight: Int = 0

    abstract fun GetInstanceOfImageView(): ImageView
    abstract fun GetInstanceOfGifView(): eGifView

    fun GifViewUpdateByUri(uri: Uri?) {
        var inputStream: InputStream? = null
        try {
            // A null uri throws here and lands in the catch below as a logged error, as does a
            // stream the resolver cannot open.
            inputStream = context?.contentResolver?.openInputStream(uri!!)
            inputStream?.let {
                GifViewUpdate(it.readBytes())
            }
        } catch (ex: Exception) {
            eLog.ERROR("eThumbnailView", "[Bind] can't open file - " + ex.localizedMessage)
        } finally {
            try {
                inputStream?.close()
            } catch (ex: Exception) {
                eLog.ERROR("eThumbnailView", "[Bind] can't close file - " + ex.localizedMessage)
            }
        }
    }

    fun GifViewUpdate(bytes: ByteArray) {
        // The GIF view is created on first call, shown in place of the image view, and given the
        // bytes, and only then scaled to the placeholder.
        AddInstanceOfGifView()
        ShowGifView()

        gifView?.GifUpdate(bytes)

        ScaleGifView()
    }

    /**
     * Scales the bitmap to fit the placeholder and sets the view height to the scaled bitmap height.
     */
    private fun PrepareBitmap(bitmap: Bitmap): Bitmap {
        ScaleFactorUpdate(bitmap.width, bitmap.height)
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scaleFactor).toInt(), (bitmap.height * scaleFactor).toInt(), true)
        layoutParams = layoutParams?.also {
            it.height = scaledBitmap.height
        }
        return scaledBitmap
    }

    private fun ScaleGifView() {
        // A null size, as when no GIF view exists, leaves the layout untouched; otherwise the size
        // becomes this layout's width and height, reassigned so a new layout pass is requested.
        val scaledSize: Size? = gifView?.Scale(placeholderWidth, placeholderHeight)
        scaledSize?.let {
            val params = layoutParams
            params?.height = it.height
            // A GIF at full placeholder height but under a tenth of its width keeps square
            // corners: 60 px wide in an 800 px box gives 0.075.
            if (it.height == placeholderHeight) {
                val ratio = it.width.toFloat() / placeholderWidth.toFloat()
                if (ratio < 0.1f) {
                    gifView?.DisableRoundedCorners()
                }
            }
            params?.width = it.width
            layoutParams = params
        }
    }

    fun ImageViewUpdate(bytes: ByteArray?, isIncoming: Boolean) {
        bytes?.apply {
            try {
                AddInstanceOfImageView()
                ShowImageView()

                var bitmap = BitmapFactory.decodeByteArray(this, 0, size)

                bitmap?.apply {
                    bitmap = PrepareBitmap(this)
                    // createScaledBitmap can return the source itself, so the original is recycled
                    // only when a distinct scaled copy was made.
                    if (bitmap !== this) recycle()
                }

                // Same narrow full-height rule as for GIFs: such images are set without rounded
                // corners, and all others go through ChatImageCornerBitmap with the incoming flag.
                bitmap?.takeIf { it.height == placeholderHeight }?.let {
                    val ratio = it.width.toFloat() / placeholderWidth.toFloat()
                    if (ratio < 0.1f) {
                        imageView?.setImageBitmap(it)
                    } else {
                        imageView?.setImageBitmap(eUtilsPicture.ChatImageCornerBitmap(it, isIncoming))
                    }
                } ?: run {
                    imageView?.setImageBitmap(eUtilsPicture.ChatImageCornerBitmap(bitmap, isIncoming))
                }
            } catch (ex: Exception) {
                eLog.ERROR("eThumbnailView", "[Bind] Can't decode thumbnail/" + ex.localizedMessage)
            }
        }
    }

    fun SetThumbnailBitmap(bitmap: Bitmap?) {
        AddInstanceOfImageView()
        ShowImageView()

        var preparedBitmap: Bitmap? = null
        bitmap?.let {
            preparedBitmap = PrepareBitmap(it)
        }

        imageView?.setImageBitmap(preparedBitmap)
    }

    private fun ShowImageView() {
        gifView?.visibility = View.GONE
        imageView?.visibility = View.VISIBLE
    }

    private fun ShowGifView() {
        gifView?.visibility = View.VISIBLE
        imageView?.visibility = View.GONE
    }

    private fun AddInstanceOfImageView() {
        if (imageView == null) {
            imageView = GetInstanceOfImageView().apply {
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            addView(imageView)
        }
    }

    private fun AddInstanceOfGifView() {
        if (gifView == null) {
            gifView = GetInstanceOfGifView().apply {
                layoutParams = ConfiguredLayoutParams()
            }
            addView(gifView)
        }
    }

    protected open fun ConfiguredLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Constraining all four edges to this layout's own id centres the wrap-content GIF
            // view inside it; subclasses may override this.
            startToStart = id
            topToTop = id
            bottomToBottom = id
            endToEnd = id
        }
    }

    /**
     * Fits w x h inside the placeholder while keeping aspect ratio, first by the longer side and
     * then by the other side if that overflows. Portrait 400x1000 in an 800x600 box gives 600/1000
     * = 0.6, so 240x600. Landscape 2000x500 gives 0.4, so 800x200. Square images take the width
     * branch, and factors above 1 enlarge small images.
     */
    private fun ScaleFactorUpdate(w: Int, h: Int) {
        eLog.DEBUG("eThumbnailView", "[ScaleFactorUpdate] w/$w, h/$h")

        if (h > w) {
            scaleFactor = placeholderHeight.toFloat() / h
            if(w * scaleFactor > placeholderWidth) {
                scaleFactor = (placeholderWidth.toFloat() / w)
            }
        } else {
            scaleFactor = placeholderWidth.toFloat() / w
            if(h * scaleFactor > placeholderHeight) {
                scaleFactor =  (placeholderHeight.toFloat() / h)
            }
        }

        eLog.DEBUG("eThumbnailView", "[ScaleFactorUpdate] scaleFactor/$scaleFactor")
    }

    companion object
}
