package com.im.stealthtalk.ui.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;

/**
 * Link handling for chat message text.
 */
public final class eTextViewUtils {

    /**
     * A span that shows a pressed state while the finger is down on it.
     */
    public interface ePressedStateListener {
        void SetPressed(boolean pressed);
    }

    /**
     * Web addresses, e-mail addresses and phone numbers become links drawn in the given colour and
     * underlined. A null text gives an empty one.
     */
    public static CharSequence Linkify(String text, int linkColor) {
        final SpannableString spannable = new SpannableString(text != null ? text : "");
        android.text.util.Linkify.addLinks(spannable, android.text.util.Linkify.WEB_URLS
                | android.text.util.Linkify.EMAIL_ADDRESSES | android.text.util.Linkify.PHONE_NUMBERS);

        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            final int start = spannable.getSpanStart(span);
            final int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new eLinkSpan(span.getURL(), linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Opens its URL on click like URLSpan; while pressed it is backed by a faint tint of its
     * colour.
     */
    private static class eLinkSpan extends URLSpan implements ePressedStateListener {
        private final int color;
        private boolean pressed = false;

        private eLinkSpan(String url, int color) {
            super(url);
            this.color = color;
        }

        @Override
        public void SetPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
            ds.bgColor = pressed ? Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)) : Color.TRANSPARENT;
        }
    }
}
