/*
 * Shows generic simple items in one of three row layouts, picked by view type: plain, checkable or
 * multi-line. The constructor creates a single listener object and hands it to every row holder.
 * That listener sends row clicks to the item-click listener and check queries to the check
 * listener, and either of these may be null or set later. On a click, a row holder reads its
 * adapter position and passes it up, and the view turns it into an item. Checkable rows show or
 * hide their check image on each bind.
 */
package com.im.stealthtalk.ui.recyclerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView;
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleRecyclerItem;
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener;
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener;

public class eSimpleRecyclerView<eSimpleRecyclerItemType extends eSimpleRecyclerItem> extends eRecyclerView<eSimpleRecyclerItemType> {

    /**
     * Codes used as viewType by the holder factory below. Any other value makes the factory throw.
     */
    public @interface eSimpleType {
        int TYPE_DEFAULT = 0;
        int TYPE_CHECKABLE = 1;
        int TYPE_MULTILINE = 2;
    }

    /**
     * Both listeners start as null and are read on every click or bind, so they can be set or
     * replaced at any time after construction.
     */
    private eItemClickActionListener<eSimpleRecyclerItemType> actionListener = null;
    private eCheckActionListener<eSimpleRecyclerItemType> checkActionListener = null;

    public eSimpleRecyclerView(Context context) {
        this(context, null);
    }

    public eSimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eSimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One listener serves both holder kinds. It extends eHolderClickActionListener, so plain
        // rows use only its click method, while checkable rows also call IsChecked.
        @SuppressWarnings("unchecked") final eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType> typeAwareViewHolderActionListener =
                new eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType>() {
                    @Override
                    public boolean IsChecked(eSimpleRecyclerItemType item) {
                        // When no check listener is set, every item reports unchecked, so its
                        // check image stays hidden.
                        return null != checkActionListener && checkActionListener.IsChecked(item);
                    }

                    @Override
                    public void OnHolderClick(int adapterPosition) {
                        // Clicks are dropped with no error until an item-click listener is set.
                        if (null == actionListener) {
                            return;
                        }
                        //noinspection unchecked
                        actionListener.OnItemClick(adapterPosition, ItemGet(adapterPosition));
                    }
                };
        final LayoutInflater inflater = LayoutInflater.from(context);
        // TYPE_DEFAULT and TYPE_MULTILINE both use eSimpleViewHolder and differ only in the layout
        // inflated. TYPE_CHECKABLE needs a layout that also has image_view.
        Init((parent, viewType) -> {
            switch (viewType) {
                case eSimpleType.TYPE_DEFAULT:
                    return new eSimpleViewHolder<>(inflater.inflate(R.layout.item_simple, parent, false), typeAwareViewHolderActionListener);

                case eSimpleType.TYPE_CHECKABLE:
                    return new eSimpleCheckedViewHolder<>(inflater.inflate(R.layout.item_simple_checkable, parent, false), typeAwareViewHolderActionListener);

                case eSimpleType.TYPE_MULTILINE:
                    return new eSimpleViewHolder<>(inflater.inflate(R.layout.item_simple_multiline, parent, false), typeAwareViewHolderActionListener);
            }
            // Reached only for a viewType outside the three codes, for example 3.
            throw new IllegalArgumentException("Wrong type");
        });
    }

    public void SetItemClickActionListener(eItemClickActionListener<eSimpleRecyclerItemType> actionListener) {
        this.actionListener = actionListener;
    }

    public void SetCheckActionListener(eCheckActionListener<eSimpleRecyclerItemType> checkActionListener) {
        this.checkActionListener = checkActionListener;
    }

    public interface eCheckActionListener<eSimpleRecyclerItemType> {
        boolean IsChecked(eSimpleRecyclerItemType item);
    }

    /**
     * Row that only shows the item's content text and reports taps by adapter position.
     */
    private static class eSimpleViewHolder<eSimpleRecyclerItemType extends eSimpleRecyclerItem> extends eViewHolder<eSimpleRecyclerItemType, eHolderClickActionListener> {

        private final TextView textView;

        private eSimpleViewHolder(View view, eHolderClickActionListener actionListener) {
            super(view, actionListener);
            itemView.setOnClickListener(v -> {
                final int adapterPosition = getAdapterPosition();
                // -1 is the recycler's "no position"
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only the position is passed up, and the view's listener looks up the item at
                // that position.
                GetActionListener().OnHolderClick(adapterPosition);
            });
            textView = itemView.findViewById(R.id.text_view);
        }

        @Override
        public void Bind(eSimpleRecyclerItemType item) {
            super.Bind(item);
            textView.setText(item.GetContent());
        }
    }

    /**
     * Row with content text and a check image. Its listener type adds IsChecked to click handling.
     */
    private static class eSimpleCheckedViewHolder<eSimpleRecyclerItemType extends eSimpleRecyclerItem> extends eViewHolder<eSimpleRecyclerItemType, eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType>> {

        private final TextView textView;
        private final ImageView imageView;

        private eSimpleCheckedViewHolder(View view, eSimpleCheckedViewHolder.eActionListener<eSimpleRecyclerItemType> actionListener) {
            super(view, actionListener);
            textView = itemView.findViewById(R.id.text_view);
            imageView = itemView.findViewById(R.id.image_view);
            itemView.setOnClickListener(v -> {
                final int adapterPosition = getAdapterPosition();
                // -1 is the recycler's "no position"
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                GetActionListener().OnHolderClick(adapterPosition);
            });
        }

        @Override
        public void Bind(eSimpleRecyclerItemType item) {
            super.Bind(item);
            textView.setText(item.GetContent());
            // The check state is asked again on every bind, so a recycled holder never keeps the
            // previous item's state. INVISIBLE keeps the image's space, so the text does not shift
            // when the state changes.
            imageView.setVisibility(GetActionListener().IsChecked(item) ? View.VISIBLE : View.INVISIBLE);
        }

        public interface eActionListener<eSimpleRecyclerItemType> extends eHolderClickActionListener {
            boolean IsChecked(eSimpleRecyclerItemType item);
        }
    }
}
