package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that reports selection changes, e.g. the cursor moving, to one listener.
 */
public class eEditText extends AppCompatEditText {

    public interface eSelectionChangedListener {
        void OnSelectionChanged(int selStart, int selEnd);
    }

    private eSelectionChangedListener selectionChangedListener = null;

    public eEditText(Context context) {
        super(context);
    }

    public void SetSelectionChangedListener(eSelectionChangedListener listener) {
        selectionChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before any listener can be set.
        if (selectionChangedListener != null) {
            selectionChangedListener.OnSelectionChanged(selStart, selEnd);
        }
    }
}
