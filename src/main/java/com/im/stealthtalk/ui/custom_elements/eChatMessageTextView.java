/*
 * Text view for chat message bodies that linkifies its text and routes touches through its own
 * movement method. On each touch event, the movement method finds the clickable span under the
 * finger and feeds a gesture detector. A tap on a span clicks that span, a tap elsewhere calls the
 * stored click listener, and a long press calls the stored long-click listener. On touch down, a
 * span that implements ePressedStateListener is marked pressed and selected, and it is cleared on
 * the next event that is not a move. The listener setters only store the listeners, so clicks
 * reach them only through this movement method.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GestureDetectorCompat;

import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.ui.utils.eTextViewUtils;

public class eChatMessageTextView extends AppCompatTextView {
    private static class eLinkMovementMethod extends LinkMovementMethod {
        /**
         * Refreshed on every touch event before the detector runs, so the gesture callbacks see
         * the span and the view under the current event.
         */
        private ClickableSpan[] links = null;
        private eChatMessageTextView widget = null;
        private ClickableSpan pressedLink = null;

        /**
         * Built with the application context because the movement method is not tied to one view
         * when it is created.
         */
        private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(eApplication.Instance(),
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {}

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Only the first span at the tapped offset is clicked. A single tap is
                        // reported on the up event, so the span lookup comes from that event.
                        if (links.length > 0) {
                            links[0].onClick(widget);
                        } else if (widget != null) {
                            widget.DispatchClick();
                        }

                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (widget != null) {
                            widget.DispatchLongClick();
                        }
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });

        @Override
        public boolean onTouchEvent(TextView textView, Spannable buffer, MotionEvent event) {
            // Converts the event position into layout coordinates by removing total padding and
            // adding scroll. Example: x=50 with 16 px left padding and no scroll gives 34.
            int x = (int)event.getX();
            int y = (int)event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            // Maps the vertical position to a text line, then the horizontal position to a
            // character offset on that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Collects the clickable spans that cover the touched offset; an empty array means the
            // touch is on plain text.
            links = buffer.getSpans(off, off, ClickableSpan.class);
            widget = ((eChatMessageTextView)textView);

            gestureDetector.onTouchEvent(event);

            // On touch down, a pressed-aware span is flagged and its text selected as visual
            // feedback; pressedLink remembers it even if the finger later leaves it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (links.length > 0 && links[0] instanceof eTextViewUtils.ePressedStateListener) {
                    int start = buffer.getSpanStart(links[0]);
                    int end = buffer.getSpanEnd(links[0]);

                    pressedLink = links[0];
                    ((eTextViewUtils.ePressedStateListener)links[0]).SetPressed(true);
                    Selection.setSelection(buffer, start, end);
                }
            } else if (event.getAction() != MotionEvent.ACTION_MOVE && pressedLink != null) {
                ((eTextViewUtils.ePressedStateListener)pressedLink).SetPressed(false);
                Selection.removeSelection(buffer);
                pressedLink = null;
            }

            // Always returns true, so this text view consumes every touch and handles clicks
            // itself.
            return true;
        }
    }

    private OnClickListener onClicklistener = null;
    private OnLongClickListener onLongClicklistener = null;

    public eChatMessageTextView(Context context) {
        this(context, null);
    }

    public eChatMessageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eChatMessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each view gets its own instance because the movement method keeps per-touch state.
        setMovementMethod(new eLinkMovementMethod());
    }

    public void SetText(String text) {
        // Links are styled using the view's current text color.
        setText(eTextViewUtils.Linkify(text, getCurrentTextColor()));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stores the listener and does not call super, so standard View click dispatch never
        // calls it.
        onClicklistener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        onLongClicklistener = l;
    }

    private void DispatchLongClick() {
        if (onLongClicklistener != null) {
            onLongClicklistener.onLongClick(this);
        }
    }

    private void DispatchClick() {
        if (onClicklistener != null) {
            onClicklistener.onClick(this);
        }
    }
}
