/*
 * Image view that rounds a bitmap in the background with eRoundedBitmapTask and then shows the
 * result. At most one task is tracked. A new rounding request or any direct image change cancels
 * the tracked task first. The outcome, or null for a null source, is reported to an optional
 * eRoundedBitmapListener.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.im.stealthtalk.ui.tasks.eRoundedBitmapListener;
import com.im.stealthtalk.ui.tasks.eRoundedBitmapTask;

public class eImageViewRounded extends AppCompatImageView {
    private eRoundedBitmapTask.eRoundedBitmapTaskListener taskListener =
            new eRoundedBitmapTask.eRoundedBitmapTaskListener() {
                @Override
                public void OnRoundedBitmapTaskComplete(eRoundedBitmapTask task, Bitmap result) {
                    // This goes through the overridden setImageBitmap, which calls StopTask and
                    // clears the tracked task before the identity check below.
                    setImageBitmap(result);

                    if (eImageViewRounded.this.task == task) {
                        eImageViewRounded.this.task = null;
                    }

                    if (listener != null) {
                        listener.OnBitmapRounded(result);
                    }
                }
            };

    private eRoundedBitmapListener listener = null;
    private eRoundedBitmapTask task = null;

    public eImageViewRounded(Context context) {
        this(context, null);
    }

    public eImageViewRounded(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eImageViewRounded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void SetOnRoundedBitmapListener(eRoundedBitmapListener l) {
        listener = l;
    }

    public void UpdateRound(Bitmap src, int radius) {
        // Cancels any pending rounding before starting a new one.
        StopTask();

        // A null source clears the image and reports null to the listener at once, without
        // starting a task.
        if (src == null) {
            setImageBitmap(null);

            if (listener != null) {
                listener.OnBitmapRounded(null);
            }

            return;
        }

        // Kept in a field so a later request, a direct image change or StopTask can cancel it.
        task = new eRoundedBitmapTask(src, radius, taskListener);
        task.execute();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Cancels pending rounding before showing an image set directly.
        StopTask();

        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        StopTask();

        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        StopTask();

        super.setImageResource(resId);
    }

    public void StopTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
