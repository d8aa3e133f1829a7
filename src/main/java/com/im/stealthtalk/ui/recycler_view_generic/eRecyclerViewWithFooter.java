/*
 * Shows the main adapter's items followed by a footer adapter's items in one list by joining both
 * in a ConcatAdapter. Init stores the main adapter in the inherited adapter field, so the
 * inherited item methods such as ItemAdd, ItemRemove and ItemsSet change only main items, while
 * the footer is reached through FooterAdapter(). Init must run before those methods; until then
 * they return early and do nothing.
 */
package com.im.stealthtalk.ui.recycler_view_generic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerAdapter;

public class eRecyclerViewWithFooter<eRecyclerItemType extends eRecyclerItem> extends eRecyclerView<eRecyclerItemType> {

    private eRecyclerAdapter<eRecyclerItemType> footerAdapter = null;


    public eRecyclerViewWithFooter(Context context) {
        super(context);
    }

    public eRecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public eRecyclerViewWithFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public eRecyclerViewWithFooter(Context context, AttributeSet attrs, int defStyle, boolean useDefaultItemAnimator) {
        super(context, attrs, defStyle, useDefaultItemAnimator);
    }

    protected void Init(eRecyclerAdapter<eRecyclerItemType> mainAdapter, eRecyclerAdapter<eRecyclerItemType> footerAdapter) {
        Init(new LinearLayoutManager(getContext()), mainAdapter, footerAdapter);
    }

    /**
     * Unlike the base Init, the view's adapter here is the combined one, so getAdapter() and the
     * inherited scrollbar code count footer rows too, while the adapter field still holds only the
     * main adapter.
     */
    protected void Init(RecyclerView.LayoutManager mLayoutManager, eRecyclerAdapter<eRecyclerItemType> mainAdapter, eRecyclerAdapter<eRecyclerItemType> footerAdapter) {
        this.adapter = mainAdapter;
        this.footerAdapter = footerAdapter;

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        setHasFixedSize(true);

        setLayoutManager(mLayoutManager);

        // main items followed by the footer items
        ConcatAdapter adapter = new ConcatAdapter(this.adapter, this.footerAdapter);
        setAdapter(adapter);

        // Set last, once both adapters and the layout manager are in place, so the inherited
        // methods stay no-ops until the view is fully wired.
        initialized = true;

    }

    public eRecyclerAdapter<eRecyclerItemType> FooterAdapter() {
        return footerAdapter;
    }

}
