package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;

/**
 * Group divider whose line sits at the very top, for a group that already ends with a row
 * divider.
 */
public class eSettingsGroupDividerWithoutPaddingTop extends eSettingsGroupDivider {
    public eSettingsGroupDividerWithoutPaddingTop(Context context) {
        super(context, 0);
    }
}
