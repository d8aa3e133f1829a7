/*
 * Image view that pans with one finger and pinch-zooms. The drag offset collects in shift, and a
 * ScaleGestureDetector changes scale between a cover-fit minimum and eight times that. Each change
 * rebuilds the shared matrix, clamped so the scaled image always covers the area inside the
 * borders. MeasureScale resets scale and shift whenever layout, the drawable or the borders
 * change. Subclasses read GetTransformations(), which expresses the same placement relative to the
 * bordered window's top-left corner.
 */
package com.im.stealthtalk.ui.custom_elements.zoom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class eImageViewZoomable extends AppCompatImageView {
    /**
     * -1 means no gesture, 1 a one-pointer drag, and 2 a pinch (set by eScaleListener). Moves only
     * pan in state 1.
     */
    private int state = -1;
    /**
     * Set by a drag move or a scale step, and consumed once at the end of onTouchEvent.
     */
    private boolean needUpdate = false;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Inset on each side, in view pixels; always non-negative.
     */
    private final PointF borders = new PointF(0.0f, 0.0f);

    private final PointF lastPoint = new PointF();
    private final PointF shift = new PointF();

    private float maxScale = 0.0f;
    private float minScale = 0.0f;
    private float scale = 0.0f;

    /**
     * One instance is reused, so every GetTransformations call overwrites what earlier callers
     * received.
     */
    private final Matrix matrix = new Matrix();

    public eImageViewZoomable(@NonNull Context context) {
        this(context, null);
    }

    public eImageViewZoomable(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eImageViewZoomable(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusableInTouchMode(true);
        setFocusable(true);
        scaleDetector = new ScaleGestureDetector(context, new eScaleListener());
        setScaleType(ScaleType.MATRIX);
    }

    public void SetBorders(float borderX, float borderY) {
        if (borderX < 0 || borderY < 0) {
            throw new IllegalArgumentException("Wrong borders");
        }
        borders.set(borderX, borderY);
        // During a pending layout the recompute is left to onLayout, which runs MeasureScale when
        // the size changes.
        if (isLaidOut() && !isLayoutRequested()) {
            MeasureScale();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Returning false leaves touches unconsumed while there is no image.
            state = -1;
            return false;
        }

        // The detector runs first, so a pinch that begins on this event sets state 2 before the
        // switch and stops panning.
        scaleDetector.onTouchEvent(event);
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                state = 1;
                lastPoint.set(x, y);
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (state == 1) {
                    needUpdate = true;
                    shift.offset(x - lastPoint.x, y - lastPoint.y);
                    lastPoint.set(x, y);
                }
            } break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The count still includes the lifting pointer, so this only handles going from
                // two pointers to one. The drag resumes from the remaining finger, so the image
                // does not jump to it.
                if (event.getPointerCount() <= 2) {
                    final int removedId = event.getPointerId(event.getActionIndex());
                    int newIndex = -1;
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (event.getPointerId(i) != removedId) {
                            newIndex = i;
                            break;
                        }
                    }
                    if (newIndex != -1) {
                        state = 1;
                        lastPoint.set(event.getX(newIndex), event.getY(newIndex));
                    } else {
                        state = -1;
                    }
                }
            } break;
        }

        if (needUpdate) {
            needUpdate = false;
            // false gives view coordinates, which is what the image matrix draws in.
            setImageMatrix(GetTransformations(false));
        }
        return true;
    }

    @NonNull
    protected Matrix GetTransformations() {
        return GetTransformations(true);
    }

    @NonNull
    private Matrix GetTransformations(boolean considerBorders) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return matrix;
        }
        final float availableWidth = GetAvailableWidth();
        final float availableHeight = GetAvailableHeight();
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // An intrinsic size of -1 means the drawable has none, so the available size stands in for
        // it.
        final float realWidth = (width == -1 ? availableWidth : width) * scale;
        final float realHeight = (height == -1 ? availableHeight : height) * scale;

        // Centres the scaled image in the available area; it is negative when the image is larger.
        final float canvasOffsetH = 0.5f * (availableWidth - realWidth);
        final float canvasOffsetV = 0.5f * (availableHeight - realHeight);

        float shiftX = shift.x;
        float shiftY = shift.y;
        // Clamps the left edge to at most borders.x and the right edge to at least width minus
        // borders.x. For example, width 400, border 40 and a 640-wide image at scale 1 give an
        // offset of -160, so shift stays in [-80, 200].
        if (shiftX + canvasOffsetH > borders.x) {
            shiftX = borders.x - canvasOffsetH;
        }
        if (shiftX + realWidth + canvasOffsetH < getWidth() - borders.x) {
            shiftX = getWidth() - borders.x - realWidth - canvasOffsetH;
        }
        if (shiftY + canvasOffsetV > borders.y) {
            shiftY = borders.y - canvasOffsetV;
        }
        if (shiftY + realHeight + canvasOffsetV < getHeight() - borders.y) {
            shiftY = getHeight() - borders.y - realHeight - canvasOffsetV;
        }

        // The clamped value is saved, so dragging past an edge does not build up hidden offset.
        shift.set(shiftX, shiftY);
        matrix.setScale(scale, scale);
        if (considerBorders) {
            // Subtracting the borders moves the origin to the bordered window, as GetCroppedBitmap
            // needs.
            matrix.postTranslate(shift.x + canvasOffsetH - borders.x, shift.y + canvasOffsetV - borders.y);
        } else {
            matrix.postTranslate(shift.x + canvasOffsetH, shift.y + canvasOffsetV);
        }
        return matrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Resets zoom and position on every size change.
            MeasureScale();
            setImageMatrix(GetTransformations(false));
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set after layout does not always trigger a changed layout, so the scale is
        // computed here.
        if (isLaidOut()) {
            MeasureScale();
            setImageMatrix(GetTransformations(false));
        }
    }

    private void MeasureScale() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        final float availableWidth = GetAvailableWidth();
        final float availableHeight = GetAvailableHeight();
        if (availableWidth < 0 || availableHeight < 0) {
            throw new IllegalArgumentException("Illegal borders");
        }
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // Taking the larger ratio makes the image cover both axes. For example, a 320x320 area and
        // a 640x480 image give 0.5 and 0.667, so the scale is 0.667 and the maximum is 5.33.
        final float scaleW = availableWidth / (width == -1 ? availableWidth : width);
        final float scaleH = availableHeight / (height == -1 ? availableHeight : height);
        final float scaleInitial = Math.max(scaleW, scaleH);
        maxScale = scaleInitial * 8.f;
        scale = minScale = scaleInitial;
        // A shift equal to the borders, added to the centring offset, puts the image in the middle
        // of the bordered window.
        shift.set(borders.x, borders.y);
    }

    protected float GetAvailableWidth() {
        return getWidth() - borders.x * 2.0f;
    }

    private float GetAvailableHeight() {
        return getHeight() - borders.y * 2.0f;
    }

    private class eScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            state = 2;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The result is clamped to [minScale, maxScale]; for example, scale 1 times factor 0.5
            // gives 0.5, which rises to a minScale of 0.667. Returning true makes the detector
            // measure the next factor from this event.
            final float value = Math.min(Math.max(scale * detector.getScaleFactor(), minScale), maxScale);
            if (scale == value) {
                return true;
            }
            scale = value;
            needUpdate = true;
            return true;
        }
    }
}
