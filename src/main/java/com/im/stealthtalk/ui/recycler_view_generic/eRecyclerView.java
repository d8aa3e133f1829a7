package com.im.stealthtalk.ui.recycler_view_generic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eVisitor;
import com.im.stealthtalk.ui.recyclerviews.animators.eDefaultItemAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Vertical list with a drawn fast scroller. Every item method is a no-op until an Init overload
 * has run: getters then return null, -1 or true.
 */
public abstract class eRecyclerView<eRecyclerItemType extends eRecyclerItem> extends RecyclerView implements eScrollable
{

    protected boolean initialized = false;

    protected eRecyclerAdapter<eRecyclerItemType> adapter = null;

    /** Has scroller been initialized? */
    private boolean scrollerInitialized = false;

    /** The scroll bar component */
    private eFastScroller scroller = null;

    /** Item adapter */
    private eFastScrollerItemAdapter<eRecyclerItemType> scrollerItemAdapter = null;

    /** Touch position */
    private int downX;
    private int downY;
    private int lastY;

    /**
     * One instance is refilled on every call, so per-frame scrollbar updates allocate nothing for
     * it.
     */
    private final ScrollPositionState scrollPosState = new ScrollPositionState();

    private final eDefaultItemAnimator itemAnimator;

    public eRecyclerView(Context context)
    {
        this(context, null);
    }
    public eRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    public eRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs, defStyle, true /*useDefaultItemAnimator*/);
    }
    public eRecyclerView(Context context, AttributeSet attrs, int defStyle, boolean useDefaultItemAnimator)
    {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // In the layout editor no scroller or touch listener is created and animations are off.
        // Scroller-based methods therefore expect a real device.
        if(!isInEditMode()) {

            // Add the touch listener for the scrollbar
            addOnItemTouchListener(new SimpleOnItemTouchListener()
            {
                /** Handle the touch event and set the flag to indicate if this event should be intercepted */
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
                {
                    return HandleTouchEvent(e);
                }

                /** Handle the touch event (used for touch drag) */
                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e)
                {
                    HandleTouchEvent(e);
                }
            });

            scroller = new eFastScroller(context, this, attrs);
            itemAnimator = useDefaultItemAnimator ? new eDefaultItemAnimator() : null;

        } else {
            itemAnimator = null;
        }

        // A null animator turns off item change animations.
        setItemAnimator(itemAnimator);

    }

    /// Custom

    protected void Init(List<eRecyclerItemType> itemList, eHolderCreator<eRecyclerItemType> holderCreator) {
        Init(new LinearLayoutManager(getContext()), itemList, holderCreator);
    }

    protected void Init(eHolderCreator<eRecyclerItemType> holderCreator) {
        Init(new LinearLayoutManager(getContext()), new ArrayList<>(), holderCreator);
    }

    protected void Init(LayoutManager mLayoutManager, List<eRecyclerItemType> itemList, eHolderCreator<eRecyclerItemType> holderCreator) {
        Init( mLayoutManager, new eRecyclerListAdapter<eRecyclerItemType>(itemList, holderCreator) );
    }
    protected void Init(LayoutManager mLayoutManager, eHolderCreator<eRecyclerItemType> holderCreator) {
        Init( mLayoutManager, new eRecyclerListAdapter<eRecyclerItemType>(new ArrayList<>(), holderCreator) );
    }

    protected void Init(eRecyclerAdapter<eRecyclerItemType> adapter) {
        Init( new LinearLayoutManager(getContext()), adapter );
    }
    /**
     * All other Init overloads end here. The initialized flag is set last, so item methods stay
     * inert until layout manager and adapter are both attached.
     */
    protected void Init(LayoutManager mLayoutManager, eRecyclerAdapter<eRecyclerItemType> adapter) {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        setHasFixedSize(true);

        setLayoutManager(mLayoutManager);

        // specify an adapter
        this.adapter = adapter;
        setAdapter(adapter);

        initialized = true;

    }

    /**
     * The fast scroll hint and ScrollToFraction stay inactive until this is called, even after
     * Init.
     */
    protected void InitScroller(eFastScrollerItemAdapter<eRecyclerItemType> itemScrollAdapter) {
        scrollerItemAdapter = itemScrollAdapter;

        scrollerInitialized = true;
    }

    @Override
    public String ScrollToFraction(float _fraction) {
        // Returns the first character of the hint for the item at the fraction, or null if there
        // is nothing to show.
        if(!initialized || !scrollerInitialized)
            return null;

        final int size = getAdapter().getItemCount();
        if(size<=0) {
            return null;
        }

        // Stops any fling so it cannot override the jump below.
        stopScroll();

        GetCurScrollState(scrollPosState);

        // The target is a pixel offset into the scrollable height, split into a row and a negative
        // in-row offset. Example: 100 rows of 50 px in a 1000 px view gives 4000 px; fraction 0.51
        // gives 2040, so row 40 with offset -40.
        float itemPos = (float) size * _fraction;
        int fractionOffset = (int) ((float) GetAvailableScrollHeight(size, scrollPosState.rowHeight, 0) * _fraction);
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int rowHeight = scrollPosState.rowHeight;
        layoutManager.scrollToPositionWithOffset(fractionOffset * 1 / rowHeight, -(fractionOffset % rowHeight));

        // Fraction 1 would index one past the end, so it maps to the last item. With 100 items,
        // 0.5 gives 50 and 1.0 gives 99.
        int itemIndex = _fraction == 1f ? (int) (itemPos -1f) : (int) itemPos;
        try {
            eRecyclerItemType item = adapter.ItemGet(itemIndex);
            String name = scrollerItemAdapter.GetHint(item);
            return name == null || name.isEmpty() ? null : String.valueOf(name.charAt(0));
        } catch (Exception e) {
            eLog.INSTANCE.ERROR(getClass().getSimpleName(),"[ScrollToFraction] " + "index/" + itemIndex + ", items count = " + size + ", _fraction/" + _fraction + ", itemPos/" + itemPos);
            return null;
        }
    }

    /**
     * Position -1,-1 is passed whenever there is nothing to place a thumb for.
     */
    public void UpdateScrollbar()
    {
        if(!initialized)
            return;

        // Grid layouts are measured in rows, not items
        int count = getAdapter().getItemCount();
        if (getLayoutManager() instanceof GridLayoutManager)
        {
            // Example: 10 items in 3 spans make 4 rows.
            count = (int) Math.ceil((double) count / (double) ((GridLayoutManager) getLayoutManager()).getSpanCount());
        }
        if (count == 0)
        {
            scroller.SetThumbPosition(-1, -1);
            return;
        }

        // Determine the scroll bar bounds
        GetCurScrollState(scrollPosState);
        if (scrollPosState.rowIndex < 0)
        {
            scroller.SetThumbPosition(-1, -1);
            return;
        }

        {
            SynchronizeScrollBarThumbOffsetToViewScroll(scrollPosState, count, 0/*topMargin*/);
        }
    }

    public int GetScrollBarWidth()
    {
        return scroller.GetWidth();
    }
    public int GetScrollBarThumbHeight() { return scroller.GetThumbHeight(); }
    public void SetThumbColor(int color) {
        scroller.SetThumbColor(color);
    }
    public void SetTrackColor(int color) { scroller.SetTrackColor(color); }
    public void SetPopupBgColor(int color) { scroller.SetPopupBgColor(color); }
    public void SetPopupTextColor(int color) { scroller.SetPopupTextColor(color); }
    public void SetAutoHideDelay(int delayMs) { scroller.SetAutoHideDelay(delayMs); }
    public void SetAutoHideEnabled(boolean autoHideEnabled) { scroller.SetAutoHideEnabled(autoHideEnabled); }
    public void SetEnableAlphabeticalScroll(boolean useAlphabeticalScroll) { scroller.SetEnableAlphabeticalScroll(useAlphabeticalScroll); }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn, so the thumb sits on top. It is recomputed every
        // frame to follow scrolling.
        if (isInEditMode() || !scrollerInitialized) return;

        /** Update the scroll bar render state */
        UpdateScrollbar();

        /** Draw the scroll bar on top of the list */
        scroller.Draw(canvas);
    }

    /**
     * Get calculated scrolling height
     * @param size item count
     * @param rowHeight height of a single row
     * @param topMargin extra space above the first row
     * @return content height that exceeds the visible height
     */
    protected int GetAvailableScrollHeight(int size, int rowHeight, int topMargin)
    {
        int height = getHeight();
        // Assumes every row has the given height. A result of zero or less means everything fits
        // and there is nothing to scroll.
        int availableScrollHeight = getPaddingTop() + topMargin + (rowHeight*size) + getPaddingBottom() - height;
        return availableScrollHeight;
    }
    /** Get the available scroll bar height */
    protected int GetAvailableScrollBarHeight() {
        int availableScrollBarHeight = getHeight() - scroller.GetThumbHeight();
        return availableScrollBarHeight;
    }

    /** Synchronizes the scroll bar thumb offset to the view scroll position */
    protected void SynchronizeScrollBarThumbOffsetToViewScroll(ScrollPositionState scrollPosState, int itemCount, int topMargin) {
        int availableScrollHeight = GetAvailableScrollHeight(itemCount, scrollPosState.rowHeight, topMargin);
        int availableScrollBarHeight = GetAvailableScrollBarHeight();

        // Only show the scrollbar if there is height available to scroll
        if (availableScrollHeight <= 0)
        {
            scroller.SetThumbPosition(-1, -1);
            return;
        }

        // Pixels already scrolled, divided by the total scrollable pixels. rowTopOffset is
        // negative once the first row is partly off screen, so subtracting it adds the hidden
        // part. Example: row 40 of 50 px at -20 gives 2020 / 4000 = 0.505. With a 900 px track
        // that is a thumb offset of 454.
        float ratio = (float) (getPaddingTop() + topMargin + (scrollPosState.rowIndex* scrollPosState.rowHeight) - scrollPosState.rowTopOffset) / availableScrollHeight;
        int thumbOffsetY = (int) (availableScrollBarHeight * ratio);

        // The thumb sits at the left edge in right-to-left layouts, otherwise at the right edge.
        int thumbOffsetX = eFastScroller.IsRtl(getResources()) ? 0 : getWidth() - scroller.GetWidth();

        scroller.SetThumbPosition(thumbOffsetX, thumbOffsetY);
    }

    /** Returns the current vertical scroll state of the recycler view. */
    private void GetCurScrollState(ScrollPositionState stateOut) {
        // Left at -1 when there are no items or no attached children; callers test rowIndex < 0.
        stateOut.rowIndex = -1;
        stateOut.rowTopOffset = -1;
        stateOut.rowHeight = -1;

        // No items, nothing to update
        if (getAdapter().getItemCount() == 0 || getChildCount() <= 0)
            return;

        // Return the position of the first child and the height/offset of this child only
        final View child = getChildAt(0);
        final int adapterPos = getChildAdapterPosition(child);
        stateOut.rowIndex = adapterPos;
        // Grid positions become row numbers. Example: position 7 with 3 spans is row 2.
        if (getLayoutManager() instanceof GridLayoutManager)
            stateOut.rowIndex /= ((GridLayoutManager) getLayoutManager()).getSpanCount();

        stateOut.rowTopOffset = getLayoutManager().getDecoratedTop(child);
        // The first visible child's height stands in for every row's height.
        stateOut.rowHeight = child.getHeight();
    }

    /** Handles the touch event and determines whether to show the fast scroller (and updates it accordingly). */
    private boolean HandleTouchEvent(MotionEvent ev) {

        // Touches are forwarded to the scroller only while scrolling is enabled. The return value
        // still reflects an ongoing drag either way.
        if(scroller.GetEnableScroll()) {

        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                // The down point is kept so later move and up events can be reported relative to
                // where the gesture began.
                downY = lastY = y;
                scroller.HandleTouchEvent(ev, downX, downY, lastY);
                break;

            case MotionEvent.ACTION_MOVE:
                // Update the fast scroller with this new motion event if we are dragging it
                lastY = y;
                scroller.HandleTouchEvent(ev, downX, downY, lastY);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Update the fast scroller with the last motion event
                scroller.HandleTouchEvent(ev, downX, downY, lastY);
                break;
        }

        }

        // Intercept the touch handling if we are dragging the fast scroller
        return scroller.IsDragging();
    }

    /// Recycler Methods

    public void UpdateAll() {
        if(!initialized)
            return;
        adapter.notifyDataSetChanged();
    }


    public void ItemUpdate(int _index) {
        if(!initialized)
            return;
        adapter.notifyItemChanged(_index);
    }

    public void ItemUpdateRange(int positionStart, int itemCount)
    {
        if(!initialized)
            return;
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }


    /**
     * Remove an item
     * @param _index position of the item
     */
    public void ItemRemove(int _index) {
        if(!initialized)
            return;
        // A negative index, such as -1 from a failed lookup, and any index past the end are
        // ignored rather than passed on.
        if(_index<0)
            return; // -1 from "indexOf"
        if(adapter!=null)
            if(_index >= adapter.getItemCount())
                return;
        adapter.ItemRemove(_index);
    }

    public void ItemAdd(int _index, eRecyclerItemType item) {
        if(!initialized)
            return;
        adapter.ItemAdd(_index, item);
    }


    /**
     * Add
     * @param item item to append
     */
    public void ItemAdd(eRecyclerItemType item) {
        if(!initialized)
            return;
        adapter.ItemAdd(item);
    }

    public void ItemMove(int _from, int _to) {
        if(!initialized)
            return;
        adapter.ItemMove(_from, _to);
    }

    public void ItemsSet(Collection<? extends eRecyclerItemType> collection) {
        if(!initialized)
            return;
        adapter.ItemsSet(collection);
    }

    public final void ItemsSet(SparseArray<? extends eRecyclerItemType> chatHistory) {
        if(!initialized)
            return;
        // Values are taken in SparseArray key order. A null or empty array clears the list.
        if(chatHistory !=null && chatHistory.size()!=0) {

            Collection<eRecyclerItemType> collection = new ArrayList<eRecyclerItemType>(chatHistory.size());
            for(int i=0; i<chatHistory.size(); i++) {
                collection.add( chatHistory.valueAt(i) );
            }

            adapter.ItemsSet(collection);

        } else {
            adapter.Clear();
        }
    }


    @SafeVarargs
    public final void ItemsSet(eRecyclerItemType... coll) {
        if(!initialized)
            return;
        adapter.ItemsSet(coll);
    }

    public void ItemSet(int _index, eRecyclerItemType _newItem) {
        if(!initialized)
            return;
        adapter.ItemSet(_index, _newItem);
    }

    /**
     * Get an item
     * @param _index position of the item
     * @return the item, or null if not initialized
     */
    public eRecyclerItemType ItemGet(int _index) {
        if(!initialized)
            return null;
        return adapter.ItemGet(_index);
    }

    public int ItemsForEach(eVisitor<eRecyclerItemType> visitor) {
        if(!initialized)
            return -1;
        return adapter.ItemsForEach(visitor);
    }


    public int ItemGetIndex(eRecyclerItemType messageItem) {
        if(!initialized)
            return -1;
        return adapter.ItemGetIndex(messageItem);
    }

    public void ItemsClear() {
        if(!initialized)
            return;
        adapter.Clear();
    }

    public boolean IsEmpty() {
        if(!initialized)
            return true;
        return adapter.IsEmpty();
    }


    public void ItemsUpdateAll() {
        if(!initialized)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * A PositionInfo for the first visible position in the recycler-view
     */
    public static class ScrollPositionState {
        /** Index of first recycler view item */
        int rowIndex;
        /** Top of the view */
        int rowTopOffset;
        /** Estimate the height of each row */
        int rowHeight;
    }

}
