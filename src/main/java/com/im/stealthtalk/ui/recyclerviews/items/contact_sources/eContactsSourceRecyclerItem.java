/*
 * Immutable list row carrying an id, a title and a count, all fixed in the constructor and read
 * back through plain getters; nothing is validated, so a null title or a negative count passes
 * through unchanged.
 */
package com.im.stealthtalk.ui.recyclerviews.items.contact_sources;

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem;

public class eContactsSourceRecyclerItem implements eRecyclerItem
{
    /*Private members*/
    private final long id;
    private final String title;
    private final int count;

    /********************************************************
     *          Constructors/deconstructors
     *******************************************************/

    public eContactsSourceRecyclerItem(long id, String title, int count)
    {
        this.id = id;
        this.title = title;
        this.count = count;
    }

    /********************************************************
     *                  Public methods
     *******************************************************/
    public long GetId()
    {
        return id;
    }

    public String GetTitle()
    {
        return title;
    }

    public int GetCount()
    {
        return count;
    }

    /********************************************************
     *                  Public properties
     *******************************************************/
    @Override
    public int GetViewType()
    {
        // Every instance reports view type 0, so the generic recycler sees one row kind for these
        // items; a second layout would need a distinct value here.
        return 0;
    }
}
