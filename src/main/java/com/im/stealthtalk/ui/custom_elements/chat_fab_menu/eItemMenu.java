/*
 * Builds one entry of a floating action menu: the constructor inflates a layout into this row,
 * Init binds its label and icon, and ExpandAnimation and HideAnimation slide and fade the row
 * relative to an anchor button. isHide and animSet hold the row's shown state and last animation,
 * which the owning menu reads through IsHide and IsExpanding to decide whether to expand or hide.
 * A tap on the label or icon is forwarded, with the row's id, to whichever context or activity
 * implements eFABMenuItemClick.
 */
package com.im.stealthtalk.ui.custom_elements.chat_fab_menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.im.stealthtalk.R;

public class eItemMenu  extends LinearLayout
                       implements View.OnClickListener {

    /**
     * Label and icon views, looked up in Init; they stay null until Init runs.
     */
    private TextView  textView = null;
    private ImageView imageView = null;
    /**
     * Last animation started, replaced on each expand or hide; IsExpanding reads it.
     */
    private AnimationSet animSet = null;
    /**
     * Starts true and becomes false only when an expand animation ends.
     */
    private boolean isHide = true;
    public eItemMenu(Context context, int layoutId)
    {
        super(context);

        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views under the row, so Init can find
        // them by id.
        li.inflate(layoutId, this);
    }

    /**
     * setElevation needs API 21; the annotation only silences the lint check.
     */
    @SuppressLint("NewApi")
    public void Init(String name, int backgroundId, int imageId, int id) {
        setId(id);
        textView  = (TextView) findViewById(R.id.chat_fab_item_menu_tv);
        imageView = (ImageView) findViewById(R.id.chat_fab_item_menu_image);
        textView.setText(name);
        imageView.setBackgroundResource(backgroundId);
        imageView.setElevation(8);
        imageView.setImageResource(imageId);
        // Both the icon and the label route taps to onClick, so either one selects the item.
        imageView.setClickable(true);
        imageView.setOnClickListener(this);
        textView.setClickable(true);
        textView.setOnClickListener(this);
    }

    public void ExpandAnimation(View _button) {

        final Rect visibleRect = new Rect();
        _button.getGlobalVisibleRect(visibleRect);
        float y = (visibleRect.top);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // Offset derived from the anchor's position, for example visible top 1800, getTop 20 and
        // height 100 give (1800 - 20 - 20) * 0.2 = 352.
        int height = (int)(((int)y - _button.getTop() - ((int)(_button.getHeight() / 5f))) * 0.2 );

        // Moves vertically from (bottomMargin - margin_default - height) to 0 while x stays fixed,
        // so the row ends at its laid-out place.
        Animation move = new TranslateAnimation(
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,(
                        params.bottomMargin - getResources().getDimensionPixelSize(R.dimen.margin_default)) - height,
                Animation.ABSOLUTE,0
                );

        move.setDuration(300);
        move.setInterpolator(this.getContext(), android.R.anim.linear_interpolator);

        // Passing true makes the set's own interpolator apply to both child animations.
        animSet = new AnimationSet(true);

        Animation transparentAnimation = new AlphaAnimation(0, 1);
        transparentAnimation.setDuration(300);
        transparentAnimation.setInterpolator(this.getContext(), android.R.anim.decelerate_interpolator);

        animSet.addAnimation(move);
        animSet.addAnimation(transparentAnimation);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                eItemMenu.this.setVisibility(View.VISIBLE);
                isHide = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible before starting, otherwise the INVISIBLE row set by the menu would animate
        // unseen.
        this.setVisibility(View.VISIBLE);
        this.startAnimation(animSet);
    }

    public void HideAnimation(View _button) {
        final Rect visibleRect = new Rect();
        _button.getGlobalVisibleRect(visibleRect);
        float y = (visibleRect.top);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

        int height = (int)(((int)y - _button.getTop() - ((int)(_button.getHeight() / 5f))) * 0.2 );

        // Mirror of the expand move: it starts at the laid-out place and ends at the same offset
        // the expand began from.
        Animation move = new TranslateAnimation(
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,params.bottomMargin - getResources().getDimensionPixelSize(R.dimen.margin_default) - height
        );

        move.setDuration(300);
        move.setInterpolator(this.getContext(), android.R.anim.linear_interpolator);

        animSet = new AnimationSet(true);

        Animation transparentAnimation = new AlphaAnimation(1, 0);
        transparentAnimation.setDuration(300);
        transparentAnimation.setInterpolator(this.getContext(), android.R.anim.decelerate_interpolator);

        animSet.addAnimation(move);
        animSet.addAnimation(transparentAnimation);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.startAnimation(animSet);
    }

    /**
     * True only between start and end of the last set; false before any animation has run.
     */
    public boolean IsExpanding() {

        if (animSet == null)
            return false;

        if (animSet.hasStarted() && !animSet.hasEnded())
            return true;

        return false;
    }

    public boolean IsHide() {
        return isHide;
    }

    @Override
    public void onClick(View v) {
        // Looks first at the view's own context, then at the activity found by unwrapping it.
        if (v.getContext() instanceof eFABMenuItemClick)
            ((eFABMenuItemClick) v.getContext()).onFABMenuItemClick(getId());
        else
        if (ActivityFromContext(v.getContext()) instanceof eFABMenuItemClick)
            ((eFABMenuItemClick) ActivityFromContext(v.getContext())).onFABMenuItemClick(getId());
        else
            ((eFABMenuItemClick) ActivityFromContext(v.getContext())).onFABMenuItemClick(-1);

    }
    /**
     * Walks the ContextWrapper chain through getBaseContext; the activity test must come first
     * because an AppCompatActivity is itself a ContextWrapper. Returns null when the chain ends at
     * a context that is neither.
     */
    public static AppCompatActivity ActivityFromContext(Context context) {
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity)context;
        }
        if (context instanceof ContextWrapper) {
            return ActivityFromContext(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    public Rect  GetGlobalVisibleRect() {

         Rect tvRes = new Rect();

        textView.getGlobalVisibleRect(tvRes);
        Rect imRes = new Rect();
        imageView.getGlobalVisibleRect(imRes);
        // Returns the row's bounds in its parent's coordinates, taken from getLeft, getTop,
        // getRight and getBottom.
        Rect eRes  = new Rect(
                this.getLeft(),
                this.getTop(),
                this.getRight(),
                this.getBottom()
                );

        return eRes;
    }
}
