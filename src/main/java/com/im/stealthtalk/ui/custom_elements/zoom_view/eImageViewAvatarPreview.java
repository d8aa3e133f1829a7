/*
 * Zoomable image view that dims everything outside a centred circle and can export the circled
 * part as a bitmap. onLayout turns the circle's radius into pan borders on the base class, so
 * panning and zooming keep the image covering the circle. onDraw paints the shadow with a
 * transparent hole and an optional ring over the image. GetCroppedBitmap redraws the image with
 * the base matrix into a square the size of the circle.
 */
package com.im.stealthtalk.ui.custom_elements.zoom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;

public class eImageViewAvatarPreview extends eImageViewZoomable {
    /**
     * These paints are shared by all instances. IMAGE_PAINT uses SRC_IN, so a bitmap drawn with it
     * shows only where something has already been drawn.
     */
    private static final Xfermode CLEAR_MODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final Paint CIRCLE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint IMAGE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        IMAGE_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private final int shadowColor;
    private final int borderColor;
    private final float borderSize;
    private final float circleSizePercent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public eImageViewAvatarPreview(@NonNull Context context) {
        this(context, null);
    }

    public eImageViewAvatarPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eImageViewAvatarPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.eImageViewAvatarPreview, defStyleAttr, 0);
        try {
            // Attributes are read by their position in R.styleable.eImageViewAvatarPreview. The
            // defaults are a translucent black shade, a white ring, no ring width and a circle
            // filling the shorter side.
            shadowColor = array.getColor(3, 0xA6000000);
            borderColor = array.getColor(0, 0xFFFFFFFF);
            borderSize = array.getDimension(1, 0.0f);
            circleSizePercent = array.getFloat(2, 1.0f);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Borders are the gaps between the circle's bounding square and the view edges; for
        // example, 400x600 at 0.8 gives radius 160 and borders (40, 140). They are set before
        // super, so the base onLayout recomputes the scale against them.
        if (changed) {
            float radius = GetRadius();
            SetBorders(getWidth() / 2.0f - radius, getHeight() / 2.0f - radius);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing into an offscreen layer lets CLEAR erase only the shadow, not the image drawn by
        // super. restore then blends the layer onto the image.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(shadowColor);
        final float radius = GetRadius();
        final float cx = getWidth() / 2.0f;
        final float cy = getHeight() / 2.0f;
        // The style is reset on every draw because the border step leaves the shared paint in
        // STROKE.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setXfermode(CLEAR_MODE);

        // cut a transparent circle out of the shadow
        canvas.drawCircle(cx, cy, radius, paint);

        // Clearing the xfermode makes the border draw normally instead of erasing.
        paint.setXfermode(null);

        if (borderSize > 0) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderSize);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, paint);
        }

        canvas.restore();
    }

    protected float GetRadius() {
        // Half the shorter side times the size factor; for example, 300x500 at 1.0 gives 150.
        return Math.min(getHeight(), getWidth()) * circleSizePercent / 2;
    }

    @Nullable
    public Bitmap GetCroppedBitmap() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        final float radius = GetRadius();
        // The diameter is truncated to whole pixels, so radius 150.6 gives a 301-pixel square.
        final int diameter = (int)(2 * radius);
        if (drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable)drawable).getBitmap();
            Bitmap result = Bitmap.createBitmap(diameter, diameter, source.getConfig());
            Canvas canvas = new Canvas(result);
            // CIRCLE_PAINT's default colour does not matter; only the circle's coverage does. The
            // SRC_IN bitmap draw then keeps the source only inside that circle.
            // GetTransformations() gives the matrix offset by the borders, so the circle's
            // bounding square starts at this bitmap's origin.
            canvas.drawCircle(radius, radius, radius, CIRCLE_PAINT);
            canvas.drawBitmap(source, GetTransformations(), IMAGE_PAINT);
            return result;
        }

        // Drawables without a backing bitmap are rendered through a circular clip on an ARGB_8888
        // bitmap, which leaves the corners transparent.
        Bitmap result = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path path = new Path();
        path.addCircle(radius, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.concat(GetTransformations());
        drawable.draw(canvas);
        return result;
    }
}
