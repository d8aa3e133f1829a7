/*
 * Placeholder view for an empty chat. It inflates a layout with three title and comment pairs,
 * sets the titles to the medium Roboto font, and fills every text from localization. Every touch
 * that passes through the view is also fed to a gesture detector. On a single tap, the detector
 * notifies the hosting context if that context implements eChatListItemOutsideClickListener.
 * Children still receive the touches in the normal way.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.ui.recyclerviews.chat.eChatListItemOutsideClickListener;
import com.im.stealthtalk.ui.utils.eUtils;
import com.im.stealthtalk.ui.utils.eUtilsFonts;

public class eChatEmptyView extends RelativeLayout {
    /**
     * Fed from dispatchTouchEvent rather than onTouchEvent, so it sees each event even when a
     * child goes on to consume it.
     */
    protected GestureDetectorCompat gestureDetector;

    public eChatEmptyView(Context context) {
        this(context, null);
    }

    public eChatEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eChatEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.list_chat_empty_view, this);

        eUtils.SetTypeface(this, R.id.list_chat_empty_view_default_encryption_title, eUtilsFonts.GetRobotoMediumFont());
        eUtils.SetTypeface(this, R.id.list_chat_empty_view_advanced_encryption_title, eUtilsFonts.GetRobotoMediumFont());
        eUtils.SetTypeface(this, R.id.list_chat_empty_view_self_destruction_title, eUtilsFonts.GetRobotoMediumFont());
        // Called once here so the texts are filled at creation; it is public so it can be called
        // again to refresh them after the language changes.
        OnLocalizationUpdated();

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector's results are ignored in dispatchTouchEvent, so these return values
                // never decide whether a touch is consumed.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {}

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a context that implements the listener interface is told about the tap;
                // with any other context, a tap does nothing.
                if (getContext() instanceof eChatListItemOutsideClickListener) {
                    ((eChatListItemOutsideClickListener) getContext()).OnChatListItemOutsideClick();
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {}

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }


    public void OnLocalizationUpdated() {
        // Each text view is filled by its own localization key, with a title and a comment for
        // each of the three features.
        eUtils.SetText(this, R.id.list_chat_empty_view_default_encryption_title,
                eLocalizationControl.Get("achat_list_chat_empty_view_default_encryption_title"));
        eUtils.SetText(this, R.id.list_chat_empty_view_default_encryption_comment,
                eLocalizationControl.Get("achat_list_chat_empty_view_default_encryption_comment"));

        eUtils.SetText(this, R.id.list_chat_empty_view_advanced_encryption_title,
                eLocalizationControl.Get("achat_list_chat_empty_view_advanced_encryption_title"));
        eUtils.SetText(this, R.id.list_chat_empty_view_advanced_encryption_comment,
                eLocalizationControl.Get("achat_list_chat_empty_view_advanced_encryption_comment"));

        eUtils.SetText(this, R.id.list_chat_empty_view_self_destruction_title,
                eLocalizationControl.Get("achat_list_chat_empty_view_self_destruction_title"));
        eUtils.SetText(this, R.id.list_chat_empty_view_self_destruction_comment,
                eLocalizationControl.Get("achat_list_chat_empty_view_self_destruction_comment"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector runs first and its result is discarded, so it only observes the touch;
        // super then dispatches it to children as usual.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
