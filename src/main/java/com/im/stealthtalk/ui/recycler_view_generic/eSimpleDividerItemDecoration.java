/*
 * Draws a line under list items using a drawable resource. getItemOffsets reserves a bottom gap
 * equal to the drawable's intrinsic height under every item, and onDraw paints the drawable into
 * that gap across the parent's width inside its left and right padding.
 */
package com.im.stealthtalk.ui.recycler_view_generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.R;

public class eSimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean drawLast;

    public eSimpleDividerItemDecoration(Context context) {
        this(context, false);
    }

    public eSimpleDividerItemDecoration(Context context, boolean drawLast) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider_recycler_view);
        this.drawLast = drawLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Without drawLast, the last attached child is skipped: 5 children draw 4 lines. With no
        // children the count is -1 and nothing is drawn.
        int childCount = parent.getChildCount() - (!drawLast ? 1 : 0);

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the child's bottom margin so the line fills the gap reserved by
            // getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets this gap, including the last one even when no line is drawn there.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
