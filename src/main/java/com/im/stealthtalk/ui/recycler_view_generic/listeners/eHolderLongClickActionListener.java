package com.im.stealthtalk.ui.recycler_view_generic.listeners;

/**
 * Told by a holder that its row was long pressed; returns true when the press was handled.
 */
public interface eHolderLongClickActionListener
{
    boolean OnHolderLongClick(int position);
}
