/*
 * Draws the section-name bubble beside a fast scroll bar on an eRecyclerView: a rounded box with
 * one square corner and the name centred inside, faded by an alpha value. The scroller sets the
 * name with SetSectionName, fades the bubble with AnimateVisibility, calls
 * UpdateFastScrollerBounds with the touch position to place it, then calls Draw during the view's
 * drawing pass. bgBounds is the state these steps share: placement writes it, drawing reads it,
 * and colour and alpha changes invalidate only that area. The bubble counts as visible only while
 * alpha is above zero and the name is non-empty.
 */
package com.im.stealthtalk.ui.recycler_view_generic;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class eFastScrollPopup {
    private eRecyclerView recyclerView;
    private Resources res;
    private int backgroundSize;
    private int cornerRadius;

    private String sectionName;

    private Paint backgroundPaint;
    private Paint textPaint;

    private boolean visible;

    private float alpha = 1f;

    private Path backgroundPath = new Path();
    private RectF backgroundRect = new RectF();

    private ObjectAnimator alphaAnimator;

    private Rect invalidateRect = new Rect();

    private Rect tmpRect = new Rect();
    private Rect bgBounds = new Rect();
    private Rect textBounds = new Rect();

    public eFastScrollPopup(final @NonNull Resources resources, final @NonNull eRecyclerView recyclerView) {
        res = resources;
        this.recyclerView = recyclerView;

        backgroundSize = eFastScroller.DpToPixels(res, 72f);
        // Half the height turns the rounded corners into full semicircles: 72dp at density 2 gives
        // 144px and a radius of 72.
        cornerRadius = backgroundSize / 2;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAlpha(0);
        textPaint.setTextSize(eFastScroller.SpToPixels(res, 36f));
    }

    public void SetBgColor(final int color) {
        backgroundPaint.setColor(color);
        recyclerView.invalidate(bgBounds);
    }

    public void SetTextColor(final int color) {
        textPaint.setColor(color);
        recyclerView.invalidate(bgBounds);
    }

    public void AnimateVisibility(final boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            // ObjectAnimator finds setAlpha and getAlpha through the property name "alpha" and
            // reads the start value from getAlpha, so both must keep these exact public names. Any
            // running fade is cancelled first so two animators never compete. Fading in takes 200
            // ms and fading out 150 ms.
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", visible ? 1f : 0f);
            alphaAnimator.setDuration(visible ? 200 : 150);
            alphaAnimator.start();
        }
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
        recyclerView.invalidate(bgBounds);
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void Draw(final @NonNull Canvas canvas) {
        if (!IsVisible()) return;

        final int restoreCount = canvas.save();
        // The path is built at the origin and the canvas is moved, so the shape only depends on
        // the size of bgBounds.
        canvas.translate(bgBounds.left, bgBounds.top);
        tmpRect.set(bgBounds);
        tmpRect.offsetTo(0, 0);
        backgroundPath.reset();
        backgroundRect.set(tmpRect);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Left-to-right layouts square the bottom-right corner and right-to-left layouts the
        // bottom-left, which is the corner on the scroll bar's side.
        backgroundPath.addRoundRect(backgroundRect, eFastScroller.IsRtl(res) ? new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f } : new float[]{ cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, cornerRadius, cornerRadius }, Path.Direction.CW);
        // An alpha of 0.5 gives a paint alpha of 127; the background and text fade together.
        backgroundPaint.setAlpha((int) (alpha * 255));
        textPaint.setAlpha((int) (alpha * 255));
        canvas.drawPath(backgroundPath,backgroundPaint);
        // The text is centred horizontally, and its baseline sits at the bottom of a vertically
        // centred text box: a height of 144 and a text height of 50 give 144 - 47 = 97.
        canvas.drawText(sectionName, (bgBounds.width() - textBounds.width()) / 2, bgBounds.height() - (bgBounds.height() - textBounds.height()) / 2, textPaint);
        canvas.restoreToCount(restoreCount);
    }

    public void SetSectionName(final String name) {
        // A null or unchanged name returns early, so the text bounds are measured again only when
        // the name changes.
        if (name == null || name.equals(sectionName)) {
            return;
        }
        sectionName = name;
        textPaint.getTextBounds(sectionName, 0, sectionName.length(), textBounds);
        textBounds.right = (int) (textBounds.left + textPaint.measureText(sectionName)); // to get width of string with fractions
    }

    public Rect UpdateFastScrollerBounds(final @NonNull eRecyclerView recyclerView, final int lastTouchY, final int bottomPadding) {
        // The old bounds are kept and unioned with the new ones, so the returned area covers both
        // where the bubble was and where it is now; an empty rect adds nothing to the union.
        invalidateRect.set(bgBounds);

        if (!IsVisible()) {
            bgBounds.setEmpty();
        } else {
            int margin = recyclerView.GetScrollBarWidth();
            // The same padding centres the text vertically and is applied on both sides
            // horizontally: a size of 144, text height 50 and text width 200 give padding 47 and a
            // width of max(144, 294) = 294.
            int padding = (backgroundSize - textBounds.height()) / 2;
            int bgLeft;
            int bgTop;
            int bgRight;
            int bgBottom;

            int bubbleWidth = Math.max(backgroundSize, textBounds.width() + 2 * padding);

            if (eFastScroller.IsRtl(res)) {
                // The bubble stays two scroll bar widths plus bottomPadding away from the edge the
                // scroll bar is on.
                bgLeft = recyclerView.GetScrollBarWidth() * 2 + bottomPadding;
                bgRight = bgLeft + bubbleWidth;
            } else {
                bgRight = recyclerView.getWidth() - recyclerView.GetScrollBarWidth() * 2 - bottomPadding;
                bgLeft = bgRight - bubbleWidth;
            }
            bgTop = lastTouchY - backgroundSize + recyclerView.GetScrollBarThumbHeight() / 2;

            // The top is clamped so the bubble stays a margin inside the view: touchY 100, size
            // 144 and thumb height 40 give 100 - 144 + 20 = -24, which is raised to the margin.
            bgTop = Math.max(margin, Math.min(bgTop, recyclerView.getHeight() - margin - backgroundSize));
            bgBottom = bgTop + backgroundSize;
            bgBounds.set(bgLeft, bgTop, bgRight, bgBottom);
        }
        invalidateRect.union(bgBounds);
        // The returned rect is a reused field and is overwritten by the next call.
        return invalidateRect;
    }

    public boolean IsVisible() {
        return alpha > 0f && !TextUtils.isEmpty(sectionName);
    }
}
