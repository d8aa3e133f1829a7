/*
 * Paints a rounded background box behind a line of text, sized to the width of the string "PRO"
 * plus padding on both sides and spanning the line's full height, in a colour looked up from a
 * resource id.
 */
package com.im.stealthtalk.ui.custom_elements.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan

import androidx.core.content.ContextCompat

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication

class eUserModeSpan(
    val colorBackground: Int
) : LineBackgroundSpan {
    /**
     * Converts dips to whole pixels, rounding to nearest: at density 2.75, 4 dips gives 11.0 +
     * 0.5, truncated to 11.
     */
    private fun dp(dips: Int): Int {
        return (dips * eApplication.ApplicationContext().resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun drawBackground(
        _canvas: Canvas,
        _paint: Paint,
        _left: Int,
        _right: Int,
        _top: Int,
        _baseline: Int,
        _bottom: Int,
        _text: CharSequence,
        _start: Int,
        _end: Int,
        _lineNumber: Int
    ) {
        eLog.DEBUG("eUserModeSpan", "[drawBackground] _left/$_left, _top/$_top, _right/$_right, _bottom/$_bottom, _text/$_text, _start/$_start, _end/$_end, lineNumber/$_lineNumber")

        val right = _paint.measureText("PRO", 0, 3) + dp(4) * 2

        // The paint is shared with text drawing, so its colour is saved here and restored once the
        // box is drawn.
        val oldColor = _paint.color
        val rectangle = RectF(_left.toFloat(), _top.toFloat(), right.toFloat(), _bottom.toFloat())

        _paint.color = ContextCompat.getColor(eApplication.ApplicationContext(), colorBackground)
        _canvas.drawRoundRect(rectangle, 15f, 5f, _paint)
        _paint.color = oldColor
    }

    companion object
}
