/*
 * An image view that draws through its image matrix and calls its eImageZoomer's Update whenever
 * the drawable is replaced or the view's frame changes.
 */
package com.im.stealthtalk.ui.custom_elements.zoom_view.tmp

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.im.stealthtalk.api.types.eLog

class eImageZoomable @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(_context, attrs, defStyleAttr)
{
    private var zoomer = eImageZoomer(this)
    private val TAG: String = "eImageZoomable"

    init
    {
        // MATRIX makes the view place the drawable using the image matrix instead of a built-in
        // fit mode.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun setImageDrawable(_drawable: Drawable?)
    {
        eLog.DEBUG(TAG, "[setImageDrawable]")
        super.setImageDrawable(_drawable);
        zoomer.Update()
    }

    override fun setFrame(_left: Int, _top: Int, _right: Int, _bottom: Int): Boolean
    {
        eLog.DEBUG(TAG, "[setFrame] _left/$_left, _top/$_top, _right/$_right, _bottom/$_bottom")
        val changed = super.setFrame(_left, _top, _right, _bottom)
        // Update runs only when super.setFrame reports a change, so a layout pass with identical
        // bounds does not repeat it.
        return if (changed)
        {
            zoomer.Update()
            changed
        }
        else changed
    }

}
