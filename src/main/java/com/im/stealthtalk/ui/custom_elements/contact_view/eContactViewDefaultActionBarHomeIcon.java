/*
 * Snapshots the contact view into a bitmap each time its bitmap changes and sets that snapshot as
 * the icon of the hosting activity's support action bar. It also picks a ring drawable made for
 * the action bar. The view's context is cast to eActivity, so it must be created with that
 * activity as its context, or a ClassCastException follows.
 */
package com.im.stealthtalk.ui.custom_elements.contact_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.activities.eActivity;

public class eContactViewDefaultActionBarHomeIcon extends eContactViewDefault {
    public eContactViewDefaultActionBarHomeIcon(@NonNull Context context) {
        this(context, null);
    }

    public eContactViewDefaultActionBarHomeIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eContactViewDefaultActionBarHomeIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void OnBitmapChanged(@Nullable Bitmap bitmap) {
        super.OnBitmapChanged(bitmap);
        setDrawingCacheEnabled(true);
        // With UNSPECIFIED specs the view measures to its content size, and layout then gives it
        // that size at the origin, so the drawing cache captures a real frame even if the view is
        // never attached.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        buildDrawingCache(true);
        // The icon is built from the result of createBitmap rather than from the cache itself.
        final Bitmap b = Bitmap.createBitmap(getDrawingCache());
        final eActivity activity = (eActivity) getContext();
        if (b != null && activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(new BitmapDrawable(activity.getResources(), b));
            }
        }
        // Turned off only after the icon is set, so the cache stays available while createBitmap
        // reads it.
        setDrawingCacheEnabled(false);
    }

    @Override
    protected int GetOnlineRingResourceId() {
        return R.drawable.online_status_ring_on_actionbar;
    }
}
