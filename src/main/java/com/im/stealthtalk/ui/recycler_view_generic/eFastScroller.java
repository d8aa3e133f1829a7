/*
 * Draws a scroll bar track and thumb over the list at a position the owner sets through
 * SetThumbPosition. A drag on the thumb becomes ScrollToFraction calls, and the hint they return
 * feeds the section popup. One visibility float is shared by drawing, hit testing and the fade.
 * Each position change and each drag start calls Show, which restores full opacity and posts
 * hideRunnable on the list again; the runnable then fades the bar to zero unless a drag is under
 * way.
 */
package com.im.stealthtalk.ui.recycler_view_generic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.im.stealthtalk.R;

/**
 * Scroll bar drawn over an eRecyclerView: a track, a draggable thumb and the section popup. It
 * fades out after a delay once scrolling stops, unless auto-hide is off.
 */
public class eFastScroller {

    /**
     * Milliseconds: the wait before fading when the attribute gives none, and the length of the
     * fade.
     */
    private static final int DEFAULT_AUTO_HIDE_DELAY = 1500;
    private static final int HIDE_DURATION = 200;

    private final eRecyclerView<?> recyclerView;
    private final eFastScrollPopup popup;

    /**
     * Pixel sizes converted from dp once, at construction: a 48dp thumb, a 6dp bar and a 12dp
     * extra grab margin around the thumb.
     */
    private final int thumbHeight;
    private final int width;
    private final int touchInset;
    private final int touchSlop;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thumbColor;
    private int trackColor;

    /** Thumb top-left corner; x or y below 0 means there is nothing to draw. */
    private final Point thumbPosition = new Point(-1, -1);
    private final Rect invalidateRect = new Rect();
    private final Rect tmpRect = new Rect();

    /**
     * Distance from the thumb top down to the finger at ACTION_DOWN; it is subtracted from later y
     * values, so the scroll fraction follows the thumb top and not the finger.
     */
    private int touchOffset = 0;
    private boolean isDragging = false;
    private boolean enableScroll = false;

    private boolean autoHideEnabled = true;
    private int autoHideDelay = DEFAULT_AUTO_HIDE_DELAY;
    /** 1 fully shown, 0 hidden; scales the alpha of track and thumb. */
    private float visibility = 1f;
    private ValueAnimator hideAnimator = null;

    /**
     * Does nothing while dragging. Otherwise it fades from the current visibility rather than from
     * 1, so a partly faded bar keeps fading, and it redraws the bar on each frame.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDragging) return;
            CancelHide();
            hideAnimator = ValueAnimator.ofFloat(visibility, 0f);
            hideAnimator.setDuration(HIDE_DURATION);
            hideAnimator.addUpdateListener(animation -> {
                visibility = (float) animation.getAnimatedValue();
                InvalidateScrollBar();
            });
            hideAnimator.start();
        }
    };

    public eFastScroller(Context context, eRecyclerView<?> recyclerView, AttributeSet attrs) {
        this.recyclerView = recyclerView;
        Resources res = context.getResources();
        popup = new eFastScrollPopup(res, recyclerView);

        thumbHeight = DpToPixels(res, 48f);
        width = DpToPixels(res, 6f);
        touchInset = DpToPixels(res, 12f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Same indices eABRecyclerView reads: 0 auto-hide, 1 delay, 3 popup background, 4 popup
        // text, 5 thumb, 6 track.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FastScrollRecyclerView, 0, 0);
        try {
            autoHideEnabled = a.getBoolean(0, true);
            autoHideDelay = a.getInt(1, DEFAULT_AUTO_HIDE_DELAY);
            popup.SetBgColor(a.getColor(3, 0xFF616161));
            popup.SetTextColor(a.getColor(4, Color.WHITE));
            thumbColor = a.getColor(5, 0x8A000000);
            trackColor = a.getColor(6, 0x1F000000);
        } finally {
            a.recycle();
        }

        // Started at once, so the bar fades after the delay even if the list never scrolls.
        ScheduleHide();
    }

    // STATIC UTILS

    public static boolean IsRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The result is rounded: 6dp at density 2.625 gives 15.75, stored as 16.
     */
    public static int DpToPixels(Resources res, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }

    public static int SpToPixels(Resources res, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics()));
    }

    // GETTERS / SETTERS

    public int GetWidth() {
        return width;
    }

    public int GetThumbHeight() {
        return thumbHeight;
    }

    public boolean IsDragging() {
        return isDragging;
    }

    public boolean GetEnableScroll() {
        return enableScroll;
    }

    public void SetEnableAlphabeticalScroll(boolean enable) {
        enableScroll = enable;
    }

    public void SetThumbColor(int color) {
        thumbColor = color;
        InvalidateScrollBar();
    }

    public void SetTrackColor(int color) {
        trackColor = color;
        InvalidateScrollBar();
    }

    public void SetPopupBgColor(int color) {
        popup.SetBgColor(color);
    }

    public void SetPopupTextColor(int color) {
        popup.SetTextColor(color);
    }

    public void SetAutoHideDelay(int delayMs) {
        autoHideDelay = delayMs;
        if (autoHideEnabled) ScheduleHide();
    }

    /**
     * Turning auto-hide off shows the bar; the ScheduleHide inside Show then posts nothing, so the
     * bar stays.
     */
    public void SetAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
        if (enabled) {
            ScheduleHide();
        } else {
            Show();
        }
    }

    // POSITION / DRAW

    /**
     * A changed position shows the bar again and restarts the auto-hide delay.
     */
    public void SetThumbPosition(int x, int y) {
        // An unchanged position returns early, so it neither redraws nor restarts the hide timer.
        if (thumbPosition.x == x && thumbPosition.y == y) return;

        // Invalidates the union of the bar's old and new areas so the old thumb is erased; coming
        // from a hidden position, the old rectangle is empty and only the new one counts.
        GetScrollBarRect(tmpRect);
        invalidateRect.set(tmpRect);
        thumbPosition.set(x, y);
        GetScrollBarRect(tmpRect);
        invalidateRect.union(tmpRect);
        recyclerView.invalidate(invalidateRect);

        if (x >= 0 && y >= 0) Show();
    }

    public void Draw(Canvas canvas) {
        if (thumbPosition.x < 0 || thumbPosition.y < 0) return;

        if (visibility > 0f) {
            trackPaint.setColor(trackColor);
            // Each alpha is the colour's own alpha times visibility: 200 at visibility 0.5 gives
            // 100.
            trackPaint.setAlpha((int) (Color.alpha(trackColor) * visibility));
            thumbPaint.setColor(thumbColor);
            thumbPaint.setAlpha((int) (Color.alpha(thumbColor) * visibility));

            canvas.drawRect(thumbPosition.x, 0, thumbPosition.x + width, recyclerView.getHeight(), trackPaint);
            canvas.drawRect(thumbPosition.x, thumbPosition.y, thumbPosition.x + width, thumbPosition.y + thumbHeight, thumbPaint);
        }

        popup.Draw(canvas);
    }

    // TOUCH

    /**
     * A drag starts when the gesture began on the thumb and moved past the touch slop; the list
     * then follows the thumb and the popup shows the hint for the item under it.
     */
    public void HandleTouchEvent(MotionEvent ev, int downX, int downY, int lastY) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (IsNearThumb(downX, downY)) {
                    // Recorded only for a press near the thumb; otherwise it stays 0, as set at
                    // construction or at the last ACTION_UP.
                    touchOffset = downY - thumbPosition.y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag starts at most once per gesture: the press must have landed near the
                // thumb and the finger must travel farther than the touch slop. The parent is then
                // told not to take the gesture.
                if (!isDragging && IsNearThumb(downX, downY) && Math.abs(lastY - downY) > touchSlop) {
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    isDragging = true;
                    Show();
                }
                if (isDragging) {
                    // Thumb travel maps to 0..1. A height of 1096 and a thumb of 96 leave 1000, so
                    // lastY 620 with offset 20 gives 600 and a fraction of 0.6. With no travel
                    // room there is no scroll, which also avoids dividing by zero.
                    int available = recyclerView.getHeight() - thumbHeight;
                    if (available <= 0) break;
                    int boundedY = Math.max(0, Math.min(available, lastY - touchOffset));
                    String sectionName = recyclerView.ScrollToFraction((float) boundedY / available);
                    popup.SetSectionName(sectionName);
                    // The popup shows only for a non-empty hint.
                    popup.AnimateVisibility(sectionName != null && !sectionName.isEmpty());
                    // The popup bounds follow thumbPosition.y as the owner last set it, not
                    // boundedY.
                    recyclerView.invalidate(popup.UpdateFastScrollerBounds(recyclerView, thumbPosition.y, 0));
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchOffset = 0;
                // Only a real drag hides the popup and restarts the timer; a tap leaves both as
                // they were.
                if (isDragging) {
                    isDragging = false;
                    popup.AnimateVisibility(false);
                    ScheduleHide();
                }
                break;
        }
    }

    // INTERNAL

    private boolean IsNearThumb(int x, int y) {
        // A hidden or fully faded thumb cannot be grabbed.
        if (thumbPosition.x < 0 || thumbPosition.y < 0 || visibility <= 0f) return false;
        // The hit box is the thumb grown by touchInset on every side. A thumb at (500,200), 16px
        // wide and 126px tall, with an inset of 32, gives x 468..548 and y 168..358.
        return x >= thumbPosition.x - touchInset && x <= thumbPosition.x + width + touchInset
                && y >= thumbPosition.y - touchInset && y <= thumbPosition.y + thumbHeight + touchInset;
    }

    private void GetScrollBarRect(Rect out) {
        // Only x is checked; the rectangle always spans the full height of the list.
        if (thumbPosition.x < 0) {
            out.setEmpty();
        } else {
            out.set(thumbPosition.x, 0, thumbPosition.x + width, recyclerView.getHeight());
        }
    }

    private void InvalidateScrollBar() {
        GetScrollBarRect(tmpRect);
        if (!tmpRect.isEmpty()) recyclerView.invalidate(tmpRect);
    }

    private void Show() {
        CancelHide();
        // Redraws only when the bar was not already fully shown.
        if (visibility != 1f) {
            visibility = 1f;
            InvalidateScrollBar();
        }
        ScheduleHide();
    }

    private void ScheduleHide() {
        // Removing first keeps at most one hide pending. During a drag none is posted, and
        // ACTION_UP schedules it again.
        recyclerView.removeCallbacks(hideRunnable);
        if (autoHideEnabled && !isDragging) {
            recyclerView.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    private void CancelHide() {
        // Also stops a fade in progress, leaving visibility where it was until Show resets it.
        recyclerView.removeCallbacks(hideRunnable);
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }
}
