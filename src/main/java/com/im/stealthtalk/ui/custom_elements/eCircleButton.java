/*
 * A circular image button with a single-line title underneath, built in code inside a vertical,
 * centered layout. The image size, source and background are read from styled attributes, with a
 * default style as fallback. Click and clickable calls go only to the image, so only the image
 * responds to taps. The enabled state goes to both the image and the title, so the title's color
 * selector can follow it.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.im.stealthtalk.R;

public class eCircleButton extends LinearLayout {
    private ImageView imageView = null;
    private TextView titleView = null;

    public eCircleButton(Context context) {
        this(context, null);
    }

    public eCircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eCircleButton( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // R.style.Default_eCircleButton supplies values the layout leaves unset. The values below
        // are read by position in the styleable array (5 width, 3 height, 4 source, 2 background).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.eCircleButton, defStyleAttr, R.style.Default_eCircleButton);

        try {
            // A missing dimension falls back to WRAP_CONTENT.
            int width = array.getDimensionPixelSize(5, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = array.getDimensionPixelSize(3, ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable src = array.getDrawable(4);
            Drawable background = array.getDrawable(2);

            imageView = new AppCompatImageView(context);
            imageView.setImageDrawable(src);
            imageView.setBackground(background);
            addView(imageView, new LayoutParams(width, height));

            titleView = new TextView(context, null, 0, R.style.AppTheme_Text_SingleLine_CircleButtonText);
            MarginLayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A top margin of half the default margin separates the title from the image.
            params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_default_half), 0, 0);
            titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.call_button_text_color_selector));
            addView(titleView, params);
        } finally {
            array.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Set on the image only, so taps on the title or the surrounding padding do not trigger
        // the click.
        imageView.setOnClickListener(l);
    }

    @Override
    public void setClickable(boolean clickable) {
        // The outer layout's own clickable flag is left unchanged because super is not called.
        imageView.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super is not called, so the layout's own enabled state stays as it was; only the two
        // children change.
        imageView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    public void SetText(CharSequence text) {
        titleView.setText(text);
    }

    public void SetImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void SetImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void SetImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void SetImageBackground(int resId) {
        imageView.setBackgroundResource(resId);
    }
}
