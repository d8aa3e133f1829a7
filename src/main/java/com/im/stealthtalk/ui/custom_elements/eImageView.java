/*
 * An image view that reports each layout pass to one optional eOnLayoutListener, after the default
 * layout has run, passing along the same changed flag and bounds.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class eImageView extends AppCompatImageView {
    private eOnLayoutListener onLayoutListener;

    public eImageView(Context context) {
        this(context, null);
    }

    public eImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Called on every layout pass, not only when the bounds changed; the listener receives the
        // flag and can check it.
        if (onLayoutListener != null) {
            onLayoutListener.OnLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void SetOnLayoutListener(eOnLayoutListener listener) {
        onLayoutListener = listener;
    }
}
