/*
 * Plays an animated GIF from a byte array inside a View, looping it by wall-clock time. GifUpdate
 * decodes the bytes into a Movie and requests layout. onMeasure then sizes the view to the movie's
 * own pixels, and ScaleFactorUpdate fits it to the offered box through scaleX/scaleY. onDraw lets
 * subclasses clip through DrawCorners, draws the current frame and schedules the next draw, so the
 * animation runs while a movie is set.
 */
package com.im.stealthtalk.ui.custom_elements.gif_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Movie
import android.util.AttributeSet
import android.util.Size
import android.view.View
import com.im.stealthtalk.api.types.eLog

abstract class eGifView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(_context, attrs, defStyleAttr) {
    /**
     * Movie length in ms; 0 makes onDraw hold frame 0 instead of taking a modulo by zero.
     */
    private var duration: Long = 0L
    private var gifMovie: Movie? = null
    protected var isCornersRounded: Boolean
    private var scaleFactor: Float
    /**
     * Set on the first onDraw and then kept, so frame timing counts from the first draw.
     */
    private var startTime: Long = 0L

    fun DisableRoundedCorners() {
    }

    protected open fun DrawCorners(canvas: Canvas?) {
    }

    init {
        this.scaleFactor = 1.0f
        this.isCornersRounded = true
    }

    fun GifUpdate(bs: ByteArray?) {
        eLog.DEBUG("eGifView", "[GifUpdate]")
        // Movie and duration are cleared first, so a null or failed decode leaves nothing to draw
        // or measure.
        this.gifMovie = null
        this.duration = 0L
        if (bs != null) {
            try {
                val movie = Movie.decodeByteArray(bs, 0, bs.size)
                this.gifMovie = movie
                val lDuration = movie?.duration() ?: 0
                this.duration = lDuration.toLong()
                // Uses the last measured size; before the first measure both are 0 and the factor
                // stays as it was.
                ScaleFactorUpdate(getMeasuredWidth(), getMeasuredHeight())
                eLog.DEBUG("eGifView", "[GifUpdate] duration/" + this.duration + ", w/" + this.gifMovie!!.width() + " h/" + this.gifMovie!!.height())
            } catch (e: Exception) {
                eLog.ERROR("eGifView", "[GifUpdate] error/" + e.localizedMessage)
            }
        }
        // Triggers onMeasure, which resizes the view to the new movie.
        requestLayout()
    }

    fun Scale(_containerWidth: Int, _containerHeight: Int): Size {
        eLog.DEBUG("eGifView", "[Scale] w/" + this.gifMovie?.width() + " * h/" + this.gifMovie?.height())
        eLog.DEBUG("eGifView", "[Scale] _containerWidth/" + _containerWidth + " * h/" + _containerHeight)
        ScaleFactorUpdate(_containerWidth, _containerHeight)
        // Movie size after scaling, e.g. 200x400 into 300x300 gives factor 0.75 and 150x300; with
        // no movie, 0x0.
        return if (this.gifMovie != null) Size((this.gifMovie!!.width() * this.scaleFactor).toInt(), (this.gifMovie!!.height() * this.scaleFactor).toInt()) else Size(0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        eLog.DEBUG("eGifView", "[onMeasure] mode width/" + MeasureSpec.toString(widthMeasureSpec))
        eLog.DEBUG("eGifView", "[onMeasure] mode height/" + MeasureSpec.toString(heightMeasureSpec))
        val lMovie = this.gifMovie
        if (lMovie != null) {
            // An UNSPECIFIED spec keeps the previous factor.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                ScaleFactorUpdate(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
            }
            // The view keeps the movie's unscaled size; the visible size comes from the
            // scaleX/scaleY set in ScaleFactorUpdate.
            setMeasuredDimension(lMovie.width(), lMovie.height())
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // Fits the movie into w x h keeping its aspect ratio and applies the factor as view scale
    private fun ScaleFactorUpdate(w: Int, h: Int) {
        var hScale: Float
        eLog.DEBUG("eGifView", "[ScaleFactorUpdate] w/" + w + ", h/" + h)
        val lMovie = gifMovie
        // No movie or a zero or negative side keeps the previous factor. Example: 400x200 into
        // 300x100 first gives 300/400=0.75, but 200*0.75=150 exceeds 100, so 100/200=0.5 wins.
        if (lMovie != null && w > 0 && h > 0) {
            if (lMovie.height() > lMovie.width()) {
                hScale = h.toFloat() / lMovie.height()
                if (lMovie.width() * hScale > w) {
                    hScale = w.toFloat() / lMovie.width()
                }
            } else {
                hScale = w.toFloat() / lMovie.width()
                if (lMovie.height() * hScale > h) {
                    hScale = h.toFloat() / lMovie.height()
                }
            }
            scaleFactor = hScale
            setScaleX(scaleFactor)
            setScaleY(scaleFactor)
        }
        eLog.DEBUG("eGifView", "[ScaleFactorUpdate] scaleFactor/" + scaleFactor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (this.startTime == 0L) {
            this.startTime = System.currentTimeMillis()
        }
        // Clipping comes before the movie draw so the frame is cut to the subclass's shape.
        DrawCorners(canvas)
        val movie = this.gifMovie
        if (movie != null) {
            // Loops the animation over its duration
            movie.setTime(if (this.duration != 0L) ((System.currentTimeMillis() - this.startTime) % this.duration).toInt() else 0)
            // E.g. a 1000 ms movie, 2350 ms after the first draw, shows its frame at 350 ms.
            movie.draw(canvas, 0.0f, 0.0f)
            // Asks for another draw, which keeps the loop going as long as a movie is set.
            postInvalidate()
        }
    }

    companion object
}
