/*
 * Draws the GIF inside a shape with three rounded corners. onSizeChanged rebuilds the clip path at
 * the view's size, which equals the movie's unscaled pixels. DrawCorners clips the canvas to that
 * path before the base class draws each frame.
 */
package com.im.stealthtalk.ui.custom_elements.gif_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

class eGifViewIncoming @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : eGifView(_context, attrs, defStyleAttr) {
    private var cornersPath: Path? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.cornersPath = Path()
        // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left; 0 gives
        // square corners.
        val radius = if (this.isCornersRounded) 8.0f else 0.0f
        // Bottom-left corner stays square
        this.cornersPath?.addRoundRect(RectF(0.0f, 0.0f, w.toFloat(), h.toFloat()), floatArrayOf(radius, radius, radius, radius, radius, radius, 0.0f, 0.0f), Path.Direction.CW)
    }

    override fun DrawCorners(canvas: Canvas?) {
        val path = this.cornersPath
        if (path != null && canvas != null) {
            canvas.clipPath(path)
        }
    }

    companion object
}
