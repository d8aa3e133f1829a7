package com.im.stealthtalk.ui.recycler_view_generic.listeners;

/**
 * Holder listener for both taps and long presses.
 */
public interface eHolderActionListener extends eHolderClickActionListener, eHolderLongClickActionListener
{
}
