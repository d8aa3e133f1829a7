/*
 * View that measures its height as top padding plus line height plus a bottom gap, and draws one
 * drawable strip across its full width just below the padding. Subclasses can choose another top
 * gap through the protected constructor.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.im.stealthtalk.R;

/**
 * Closes a settings group: space above, a full-width line, then space before the next header.
 */
public class eSettingsGroupDivider extends View {
    private final Drawable line;
    private final int lineHeight;
    private final int spaceBelow;

    public eSettingsGroupDivider(Context context) {
        this(context, context.getResources().getDimensionPixelSize(R.dimen.margin_default_half));
    }

    protected eSettingsGroupDivider(Context context, int spaceAbove) {
        super(context);
        setPadding(0, spaceAbove, 0, 0);
        line = ContextCompat.getDrawable(context, R.drawable.line_divider_recycler_view);
        // Math.max keeps at least one pixel when the drawable is null or has no intrinsic height,
        // which is reported as -1; a null drawable gives 1.
        lineHeight = Math.max(1, line != null ? line.getIntrinsicHeight() : 0);
        spaceBelow = context.getResources().getDimensionPixelSize(R.dimen.margin_default_half);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's size is taken whatever its mode; with 8 px padding, a 1 px line and an
        // 8 px gap, the height is 17.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + lineHeight + spaceBelow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a drawable nothing is drawn, but the space measured for the line is still kept.
        if (line == null) return;
        line.setBounds(0, getPaddingTop(), getWidth(), getPaddingTop() + lineHeight);
        line.draw(canvas);
    }
}
