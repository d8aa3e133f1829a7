/*
 * Hosts a stack of eItemMenu rows pinned to the bottom-right corner and shows or hides them around
 * an anchor view. AddMenuItem adds hidden rows; ShowFAB records the anchor, lays each row out at a
 * higher bottom margin and starts its expand animation. While rows are present, a touch that lands
 * outside every row's bounds is intercepted and hides the menu, using the anchor saved by ShowFAB.
 */
package com.im.stealthtalk.ui.custom_elements.chat_fab_menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.types.eLog;

import java.util.ArrayList;

public class eMenuFab extends RelativeLayout {

    /**
     * Root view height saved by AddHeightWithoutKeyboard; only logged in ShowFAB.
     */
    private int bottomMain;
    private View sendButton;

    /**
     * Rows in insertion order; index 0 is the lowest row.
     */
    ArrayList<eItemMenu> array = new ArrayList();
    public eMenuFab(Context context) {
        super(context);
    }


    public void AddMenuItem(String name, int drawableBackground, int imageId, int id) {

        eItemMenu item = new eItemMenu(getContext(), R.layout.chat_fab_item_menu);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemParams);

        item.Init(name, drawableBackground, imageId, id);
        // Rows start INVISIBLE; ExpandAnimation makes them visible.
        item.setVisibility(View.INVISIBLE);
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(item, itemParams);

        array.add(item);
    }

    public void ShowFAB(View v) {

        // Saved before the early returns so a later outside touch can hide the menu even when this
        // call does nothing else.
        sendButton = v;

        if (array.isEmpty())
            return;
        /** Если текущий элемент вотанминании, то ничего не делаем */
        if (array.get(0).IsExpanding())
            return;
        // Cast binds before the division, so with density 2 the 40 dp become 80 px and give 40;
        // with margin_default_half 8 and icon_width_small 48 this is 8 + 40 - 24 = 24.
        int marginRight = (getResources().getDimensionPixelSize(R.dimen.margin_default_half)
                   + (int)(TypedValue.applyDimension(
                             TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())) / 2)
                             - getResources().getDimensionPixelSize(R.dimen.icon_width_small)/2;
        final Rect visibleRect = new Rect();
        v.getGlobalVisibleRect(visibleRect);
        int y = visibleRect.top;

        eLog.INSTANCE.DEBUG("eMenuFab"," _button.getTop() = " +  v.getTop());
        eLog.INSTANCE.DEBUG("eMenuFab"," _button.getHeight() = " +  v.getHeight());

        eLog.INSTANCE.DEBUG("eMenuFab"," bottomMain = " + bottomMain);
        eLog.INSTANCE.DEBUG("eMenuFab"," getRootView().getHeight() = " + getRootView().getHeight());

        eLog.INSTANCE.DEBUG("eMenuFab"," (int) y = " + y);
        eLog.INSTANCE.DEBUG("eMenuFab"," getDisplayMetrics().heightPixels = " + getResources().getDisplayMetrics().heightPixels);
        eLog.INSTANCE.DEBUG("eMenuFab", "- - - - -  - - - - - - - - - - - - - - - - -");
        for (int i = 0; i < array.size(); i++) {

            eItemMenu w = array.get(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) w.getLayoutParams();
            params.rightMargin = marginRight;
            // Each row sits one icon height plus two quarter margins above the previous one, for
            // example with 48 and 4 px, row 2 gets 111 + 96 + 16 = 223.
            params.bottomMargin = 111
                                + getResources().getDimensionPixelSize(R.dimen.icon_height_small) * i
                                + getResources().getDimensionPixelSize(R.dimen.margin_default_quarter)*i*2;
            w.setLayoutParams(params);
            w.ExpandAnimation(v);
        }
    }

    public void HideFAB(View v) {

        if (array.isEmpty())
            return;
        /** Прячем элементы, только если они показаны и не в анимации */
        if (! array.get(0).IsExpanding() && !array.get(0).IsHide()) {

            for(eItemMenu item : array) {
                item.HideAnimation(v);
            }

        }

    }

    public boolean isHideMenu() {
        // Reads the last row's state; an empty menu counts as hidden.
        if (array.size() == 0 || array.get(array.size() - 1).IsHide())
            return true;
        else
            return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Starts true for an empty menu, so no touch is intercepted then.
        boolean touchOnItem = array.isEmpty();
        for(eItemMenu item : array) {
            if (item.GetGlobalVisibleRect().contains((int) ev.getRawX(), (int) ev.getRawY())) {
                touchOnItem = true;
                break;
            }
        }
        if (!touchOnItem) {

            HideFAB(sendButton);
            // Returning true takes the gesture away from the children.
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }


    public void AddHeightWithoutKeyboard() {
        bottomMain = getRootView().getHeight();
    }
}
