package com.im.stealthtalk.ui.tasks;

import android.graphics.Bitmap;

/**
 * Receives the circular copy of a bitmap, or null when there was nothing to round.
 */
public interface eRoundedBitmapListener
{
    void OnBitmapRounded(Bitmap bitmap);
}
