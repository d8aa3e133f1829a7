package com.im.stealthtalk.ui.recycler_view_generic.listeners;

/**
 * Told by a holder that its row was tapped, with the row's adapter position.
 */
public interface eHolderClickActionListener
{
    void OnHolderClick(int position);
}
