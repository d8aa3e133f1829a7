/*
 * Shows a fixed row of four text lines where each new string goes into the last slot and pushes
 * the older strings one slot toward the first, dropping the oldest. The constructor creates the
 * four TextViews once. Queue only moves text and backgrounds between them and never adds or
 * removes views.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.im.stealthtalk.R;
import com.im.stealthtalk.utils.eUtilsConst;

public class eStringQueue extends LinearLayout {
    /**
     * The views and strings share indices: slot 3 holds the newest string and slot 0 the oldest
     * one still shown.
     */
    private final TextView[] listOfViews = new TextView[4];
    private final String[] listOfStrings = new String[4];

    public eStringQueue(Context context) {
        this(context, null);
    }

    public eStringQueue(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final int horizontal = context.getResources().getDimensionPixelSize(R.dimen.margin_default_half);
        final int vertical = context.getResources().getDimensionPixelSize(R.dimen.margin_default_quarter);
        int textColor = ContextCompat.getColor(context, eUtilsConst.INSTANCE.getIsEnterprise() ? R.color.secondary_text : R.color.white);

        // One MarginLayoutParams instance is shared by all four views.
        MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontal, 0, horizontal, vertical);
        for (int i = 0; i < 4; ++i) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(16, 4, 16, 8);
            textView.setTextColor(textColor);
            addView(textView);
            listOfViews[i] = textView;
        }
    }

    /**
     * Example: starting empty, Queue("a") and then Queue("b") leave the slots holding null, null,
     * "a", "b". The two empty slots get a transparent background, so only filled lines show the
     * text background.
     */
    public void Queue(final String text) {
        for (int i = 0; i < 3; ++i) {
            final int next = i + 1;
            listOfViews[i].setText(listOfStrings[next]);
            // The check uses the view's text, so a null slot (which setText turns into empty text)
            // and a queued empty string both count as empty.
            if (listOfViews[i].getText().toString().isEmpty()) {
                listOfViews[i].setBackgroundResource(R.color.transparent);
            } else {
                listOfViews[i].setBackgroundResource(R.drawable.splash_text_background);
            }
            listOfStrings[i] = listOfStrings[next];
        }
        // The newest slot always gets the text background, even when the queued text is empty.
        listOfViews[3].setText(text);
        listOfViews[3].setBackgroundResource(R.drawable.splash_text_background);
        listOfStrings[3] = text;
    }
}
