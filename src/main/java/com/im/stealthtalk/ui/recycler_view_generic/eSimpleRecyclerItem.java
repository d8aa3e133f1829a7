package com.im.stealthtalk.ui.recycler_view_generic;

/**
 * Item of a plain text list: GetContent is the text its row shows.
 */
public interface eSimpleRecyclerItem extends eRecyclerItem
{
    String GetContent();
}
