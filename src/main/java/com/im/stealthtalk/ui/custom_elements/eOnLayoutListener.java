package com.im.stealthtalk.ui.custom_elements;

/**
 * Told about each layout pass of an eImageView, with the arguments of onLayout.
 */
public interface eOnLayoutListener {
    void OnLayout(boolean changed, int left, int top, int right, int bottom);
}
