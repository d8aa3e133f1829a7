/*
 * A small label pill that slides down by its own height and fades out when hidden, and slides back
 * up and fades in when shown. The visible field holds the target state. SetVisible ignores calls
 * that would not change it, and SetVisibleInternal applies the change either with a 300 ms
 * animation or at once. Whenever the layout bounds change, onLayout reapplies the state without
 * animation, so the hidden offset matches the current height. The target state is also saved and
 * restored with the view's instance state.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.im.stealthtalk.R;

public class eFastNavigationView extends LinearLayout {
    private final TextView textView;
    /**
     * Used as the end action of the hide animation, so the view turns INVISIBLE only after the
     * fade has finished.
     */
    private final Runnable invisibleAction = () -> setVisibility(INVISIBLE);
    /**
     * Target state; during an animation it can differ from what getVisibility() reports.
     */
    private boolean visible;

    public eFastNavigationView(Context context) {
        this(context, null);
    }

    public eFastNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eFastNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        setBackgroundResource(R.drawable.fast_navigation_background);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.eFastNavigationView, 0, 0);

        // Initial state comes from attribute index 1 and defaults to true; it is applied on the
        // first layout pass.
        visible = array.getBoolean(1, true);

        textView = new TextView(context, null, 0, R.style.AppTheme_Text_SingleLine_Hint);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.background_app_bar));
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        array.recycle();
    }

    public void SetText(CharSequence text) {
        textView.setText(text);
    }

    public void SetVisible(boolean visible) {
        SetVisible(visible, true);
    }

    public void SetVisible(boolean visible, boolean animated) {
        // Compares against the target, not the current visibility. A repeated hide during a hide
        // animation is ignored, while a show during that animation still starts.
        if (this.visible == visible) {
            return;
        }

        SetVisibleInternal(visible, animated);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Snaps to the target state on the first layout and on size changes. Example: if the view
        // is hidden and its height grows from 40 to 48 px, the offset becomes 48 so the view stays
        // fully off.
        if (changed) {
            SetVisibleInternal(visible, false);
        }
    }

    private void SetVisibleInternal(boolean visible, boolean animated) {
        this.visible = visible;

        if (animated) {
            if (visible) {
                setVisibility(VISIBLE);

                animate()
                        .alpha(1.0f)
                        .translationY(0)
                        .setDuration(300)
                        .start();
            } else {
                animate()
                        .alpha(0.0f)
                        .translationY(getHeight())
                        .setDuration(300)
                        .withEndAction(invisibleAction)
                        .start();
            }
        } else {
            // Stops any running animation so it does not keep moving the view away from the values
            // set below.
            animate().cancel();

            if (visible) {
                setVisibility(VISIBLE);
                setTranslationY(0);
                setAlpha(1.0f);
            } else {
                setVisibility(INVISIBLE);
                // Moving down by the full height puts the view just past its own bottom edge; for
                // example, a 48 px tall view moves down 48 px.
                setTranslationY(getHeight());
                setAlpha(0);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the target state, not the visibility that may be mid-animation.
        eFastNavigationState state = new eFastNavigationState(super.onSaveInstanceState());
        state.visible = visible;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other class is passed to super unchanged.
        if (!(state instanceof eFastNavigationState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        eFastNavigationState customViewState = (eFastNavigationState) state;
        super.onRestoreInstanceState(customViewState.getSuperState());
        // Restored without animation so the view appears in its saved state at once.
        SetVisibleInternal(customViewState.visible, false);
    }

    private static class eFastNavigationState extends AbsSavedState {
        public static final Parcelable.Creator<eFastNavigationState> CREATOR = new Parcelable.Creator<eFastNavigationState>() {
            public eFastNavigationState createFromParcel(Parcel in) {
                return new eFastNavigationState(in);
            }
            public eFastNavigationState[] newArray(int size) {
                return new eFastNavigationState[size];
            }
        };

        private boolean visible = false;

        private eFastNavigationState(Parcelable superState) {
            super(superState);
        }

        private eFastNavigationState(Parcel in) {
            super(in);

            // Reads the single byte that writeToParcel writes after the superclass fields; the
            // read and write order must stay the same.
            visible = (in.readByte() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeByte((byte)(visible ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
