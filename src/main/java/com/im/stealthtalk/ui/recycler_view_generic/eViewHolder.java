package com.im.stealthtalk.ui.recycler_view_generic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Basic view holder.
 * Connects each list entry to its view.
 * @param <eRecyclerItemType> Type of the item bound to this holder
 * @param <eActionListener> Type of the listener this holder reports actions to
 */
public abstract class eViewHolder<eRecyclerItemType extends eRecyclerItem, eActionListener> extends RecyclerView.ViewHolder
{

    /**
     * Null when the single-argument constructor is used.
     */
    private final eActionListener actionListener;

    public eViewHolder(View itemView) {
        this(itemView, null);
    }

    public eViewHolder(View itemView, eActionListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
    }

    protected eActionListener GetActionListener() {
        return actionListener;
    }


    /**
     * Empty by default. Subclasses override only the hooks they need: binding, or attach and
     * detach from the window.
     */
    public void Bind(eRecyclerItemType item)
    {

    }

    public void OnViewAttachedToWindow()
    {

    }

    public void OnViewDetachedFromWindow()
    {

    }

}
