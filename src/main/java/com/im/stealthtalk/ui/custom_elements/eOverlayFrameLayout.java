/*
 * Frame layout that hands its touch events to an eOverlayHelper attached to one child. The child's
 * id comes from an attribute read in the constructor. The child is looked up in onFinishInflate,
 * once the children exist. When no child has that id, no helper is created and touches get the
 * default FrameLayout handling.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.utils.eOverlayHelper;

public class eOverlayFrameLayout extends FrameLayout {
    private final int overlayId;
    private eOverlayHelper helper;

    public eOverlayFrameLayout(Context context) {
        this(context, null);
    }

    public eOverlayFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eOverlayFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.eOverlayFrameLayout);

        try {
            // Falls back to -1 when the attribute is absent; looking up that id finds no view, so
            // no helper is created.
            overlayId = array.getResourceId(0, -1);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Done here rather than in the constructor because child views exist only after inflation
        // finishes.
        final View view = findViewById(overlayId);
        if (view != null) {
            helper = new eOverlayHelper(getContext(), view);
            helper.SetCollapseFactor(0.8f);
        } else {
            helper = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper != null) {
            // The helper's result is returned and the default FrameLayout touch handling is
            // skipped.
            return helper.onTouch(this, event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Returns null when no overlay child was found or before inflation has finished.
     */
    public eOverlayHelper GetHelper() {
        return helper;
    }
}
