package com.im.stealthtalk.ui.recycler_view_generic;

/**
 * A list the fast scroller can move to a fraction of its length.
 */
public interface eScrollable
{
    /**
     * Scrolls to the fraction (0..1) and returns the hint for the item there, or null.
     */
    String ScrollToFraction(float fraction);
}
