package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.view.View;

import com.im.stealthtalk.R;

/**
 * Thin line between two rows of the same settings group.
 */
public class eSettingsItemDivider extends View {
    public eSettingsItemDivider(Context context) {
        super(context);
        setBackgroundResource(R.drawable.line_divider_recycler_view);
        setMinimumHeight(Math.max(1, Math.round(getResources().getDisplayMetrics().density)));
    }
}
