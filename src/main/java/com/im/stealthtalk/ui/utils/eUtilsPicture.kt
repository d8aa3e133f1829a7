package com.im.stealthtalk.ui.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

/**
 * Bitmap shaping for avatars and chat images.
 */
object eUtilsPicture {

    /**
     * Corner radius of chat images, the same as the GIF views use.
     */
    private const val CHAT_IMAGE_CORNER_RADIUS = 8.0f

    /**
     * Returns a size x size copy of the centre square of the bitmap, cut to a circle.
     */
    @JvmStatic
    fun CircleBitmap(_bitmap: Bitmap, _size: Int): Bitmap {
        val output = Bitmap.createBitmap(_size, _size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        val radius = _size / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        val side = minOf(_bitmap.width, _bitmap.height)
        val left = (_bitmap.width - side) / 2
        val top = (_bitmap.height - side) / 2
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(_bitmap, Rect(left, top, left + side, top + side), Rect(0, 0, _size, _size), paint)
        return output
    }

    /**
     * Rounds the corners of a chat image; the bottom corner on the message's own side (left for
     * incoming, right for outgoing) stays square. A null bitmap gives null.
     */
    @JvmStatic
    fun ChatImageCornerBitmap(_bitmap: Bitmap?, _isIncoming: Boolean): Bitmap? {
        if (_bitmap == null) return null

        val w = _bitmap.width.toFloat()
        val h = _bitmap.height.toFloat()
        val r = CHAT_IMAGE_CORNER_RADIUS
        val radii = if (_isIncoming)
            floatArrayOf(r, r, r, r, r, r, 0f, 0f)
        else
            floatArrayOf(r, r, r, r, 0f, 0f, r, r)

        val output = Bitmap.createBitmap(_bitmap.width, _bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val path = Path()
        path.addRoundRect(RectF(0f, 0f, w, h), radii, Path.Direction.CW)
        canvas.drawPath(path, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(_bitmap, 0f, 0f, paint)
        return output
    }
}
