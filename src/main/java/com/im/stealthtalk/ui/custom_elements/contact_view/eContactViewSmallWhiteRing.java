package com.im.stealthtalk.ui.custom_elements.contact_view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.im.stealthtalk.R;

/**
 * Small contact view whose online ring is the light one used on coloured bars.
 */
public class eContactViewSmallWhiteRing extends eContactViewSmall {
    public eContactViewSmallWhiteRing(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int GetOnlineRingResourceId() {
        return R.drawable.online_status_ring_on_actionbar;
    }
}
