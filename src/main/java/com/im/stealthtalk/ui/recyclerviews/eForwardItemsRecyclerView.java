/*
 * Preview list of items being forwarded, starting from an empty ArrayList and choosing a text or
 * an image holder by the view type each item reports.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recyclerviews.items.forward_preview.eForwardPreviewImageViewHolder;
import com.im.stealthtalk.ui.recyclerviews.items.forward_preview.eForwardPreviewTextViewHolder;
import com.im.stealthtalk.ui.types.eForwardItem;

import java.util.ArrayList;

public class eForwardItemsRecyclerView extends eRecyclerView<eForwardItem> {
    public eForwardItemsRecyclerView(Context context) {
        this(context,null);
    }

    public eForwardItemsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public eForwardItemsRecyclerView(Context context, AttributeSet attrs, final int _defStyle) {
        super(context, attrs, _defStyle);
        
        final LayoutInflater inflater = LayoutInflater.from(context);

        // View type 0 gets a text preview holder, 1 an image preview holder, and any other type
        // gets null from the creator.
        final eHolderCreator creator = (parent, viewType) -> {
            switch (viewType){
                case 0: return new eForwardPreviewTextViewHolder(inflater.inflate(R.layout.forward_item_text, parent, false));
                case 1: return new eForwardPreviewImageViewHolder(inflater.inflate(R.layout.forward_item_image, parent, false));
                default: return null;
            }
        };

        // Starts with an empty ArrayList and the two-type creator.
        Init(new ArrayList<>(), creator);

    }
}
