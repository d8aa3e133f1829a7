/*
 * Animates a three-dot typing indicator as a Drawable that keeps redrawing itself. Start arms the
 * loop and sets the paint colour. Each draw paints three circles sized from scales and posts
 * ParamsUpdate 50 ms later. ParamsUpdate advances each dot's timer and calls invalidateSelf, which
 * causes the next draw. The loop continues only while isStarted is true: after Stop, the next
 * posted update skips invalidation and the redraws cease.
 */
package com.im.stealthtalk.ui.custom_elements.typing

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eConfig
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

@Suppress("UNUSED")
class eTypingProgress(val isChat: Boolean) : Drawable()
{
    private var isStarted       = false
    /**
     * Start resets this, so the time spent stopped is not counted as one large step.
     */
    private var lastUpdateTime  = 0L
    /**
     * Radius of each dot in dp, multiplied by density when drawing; it stays zero until the first
     * update or a Stop.
     */
    private val scales          = FloatArray(3)
    /**
     * Delay in ms before each dot's first pulse, which gives the 150 ms stagger; the reset branch
     * zeroes it after a cycle, and Stop restores these values.
     */
    private val startTimes      = floatArrayOf(0.0f, 150.0f, 300.0f)
    private val elapsedTimes    = floatArrayOf(0.0f, 0.0f, 0.0f)
    private val interpolator    = DecelerateInterpolator()
    private val paint           = Paint(Paint.ANTI_ALIAS_FLAG)

    fun Start()
    {
        if (!isStarted)
        {
            lastUpdateTime = System.currentTimeMillis()
            isStarted = true
            paint.color = ContextCompat.getColor(eApplication.ApplicationContext(), R.color.secondary_text)
            paint.alpha = 255
            invalidateSelf()
        }
    }

    fun Stop()
    {
        elapsedTimes[0] = 0.0f;
        scales[0] = 1.33f;
        elapsedTimes[1] = 0.0f;
        scales[1] = 1.33f;
        elapsedTimes[2] = 0.0f;
        scales[2] = 1.33f;

        startTimes[0] = 0.0f;
        startTimes[1] = 150.0f;
        startTimes[2] = 300.0f;
        isStarted = false
    }

    override fun getIntrinsicHeight() = eExtensionsInt.DpToPixel(16).toInt()
    override fun getIntrinsicWidth() = eExtensionsInt.DpToPixel(26).toInt()

    override fun draw(_canvas: Canvas) {
        // isChat shifts the row 6 dp to the right, with centres at 9/15/21 dp instead of 3/9/15
        // dp; every dot sits 9 dp down.
        if (isChat)
        {
            _canvas.drawCircle(eExtensionsInt.DpToPixel(9), eExtensionsInt.DpToPixel(9), scales[0] * eConfig.density, paint);
            _canvas.drawCircle(eExtensionsInt.DpToPixel(15), eExtensionsInt.DpToPixel(9), scales[1] * eConfig.density, paint);
            _canvas.drawCircle(eExtensionsInt.DpToPixel(21), eExtensionsInt.DpToPixel(9), scales[2] * eConfig.density, paint);
        } else
        {
            _canvas.drawCircle(eExtensionsInt.DpToPixel(3), eExtensionsInt.DpToPixel(9), scales[0] * eConfig.density, paint);
            _canvas.drawCircle(eExtensionsInt.DpToPixel(9), eExtensionsInt.DpToPixel(9), scales[1] * eConfig.density, paint);
            _canvas.drawCircle(eExtensionsInt.DpToPixel(15), eExtensionsInt.DpToPixel(9), scales[2] * eConfig.density, paint);
        }
        // Each draw schedules one update, and that update's invalidateSelf triggers the next draw,
        // giving frames roughly every 50 ms.
        eUtilsUiThread.PostDelayed({ ParamsUpdate() }, 50)
    }

    private fun ParamsUpdate()
    {
        if (isStarted)
        {
            val newTime = System.currentTimeMillis()
            var dt = newTime - lastUpdateTime
            lastUpdateTime = newTime
            // Clamping stops a long gap, such as a late callback, from pushing a dot through much
            // of its pulse in one step.
            if (dt > 50) dt = 50

            // Each dot grows for 320 ms, shrinks for 320 ms, then rests until its cycle restarts at 800 ms
            for (a in 0..2)
            {
                elapsedTimes[a] += dt
                val time = elapsedTimes[a] - startTimes[a]
                if (time > 0)
                {
                    if (time <= 320)
                    {
                        // Example: a time of 160 gives an input of 0.5; the decelerating curve
                        // 1-(1-x)^2 yields 0.75, so the scale is 2.08.
                        val t = interpolator.getInterpolation(time / 320f)
                        scales[a] = 1.33f + t
                    } else if (time <= 640)
                    {
                        val t = interpolator.getInterpolation((time - 320) / 320f)
                        // Mirrors the growth, so the radius falls from 2.33 back to 1.33.
                        scales[a] = 1.0f - t + 1.33f
                    } else if (time >= 640 + 160)
                    {
                        // Rewinding only this dot at its own 800 ms mark leaves the other dots'
                        // phases alone, so the 150 ms stagger survives every cycle.
                        elapsedTimes[a] = 0.0f
                        startTimes[a] = 0.0f
                        scales[a] = 1.33f
                    } else
                    {
                        scales[a] = 1.33f
                    }
                } else
                {
                    scales[a] = 1.33f
                }
            }
            invalidateSelf()
        }
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object
}
