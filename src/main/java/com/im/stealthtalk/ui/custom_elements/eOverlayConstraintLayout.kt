/*
 * A ConstraintLayout that passes its touch events to an eOverlayHelper bound to the child named by
 * the overlay_id attribute and forwards the helper's Y changes to overlayYListener. The id is read
 * in init, but the child is looked up in onFinishInflate, after the children exist. When no child
 * matches, helper stays null and touches go through normal ConstraintLayout handling.
 */
package com.im.stealthtalk.ui.custom_elements

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eOverlayHelper

class eOverlayConstraintLayout @JvmOverloads constructor(
    _context: Context, _attrs: AttributeSet? = null, _defStyleAttr: Int = 0
): ConstraintLayout(_context, _attrs, _defStyleAttr) {
    // companion
    companion object {
        private const val TAG: String = "eOverlayConstraintLayout"
    }

    // private properties
    private var overlayId: Int = 0
    private var helper: eOverlayHelper? = null

    // public properties
    var overlayYListener: eOverlayHelper.OverlayYListener? = null

    // USER INTERFACE

    init {
        val ta = _context.obtainStyledAttributes(_attrs, R.styleable.eOverlayConstraintLayout)
        try {
            // A missing attribute yields -1, which is View.NO_ID, so the lookup in onFinishInflate
            // finds nothing and no helper is created.
            overlayId = ta.getResourceId(R.styleable.eOverlayConstraintLayout_overlay_id, -1)
        } catch (_ex: Exception) {
            eLog.ERROR(TAG,"[Constructor] _ex")
        }
        ta.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val overlayView = findViewById<View?>(overlayId)
        if (overlayView != null) {
            helper = eOverlayHelper(context, overlayView)
            helper?.apply {
                SetCollapseFactor(0.8f)
                SetAutoToggle(true)
                SetSnapEnabled(true)
                // The listener is read at callback time, so it can be assigned after inflation and
                // replaced at any point.
                SetYListener { y ->
                    overlayYListener?.OnYChanged(y)
                }
            }
        } else {
            helper = null
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(_event: MotionEvent): Boolean {
        // Once a helper exists, its return value alone decides whether the event is consumed.
        return helper?.onTouch(this, _event) ?: super.onTouchEvent(_event)
    }
}
