/*
 * Text view built only in code for a blocked devices tab: the constructor fixes the id, title,
 * centred single-line medium Roboto text and a colour state list. The lint suppression is needed
 * because there is no (Context, AttributeSet) constructor, so the view cannot be inflated from
 * XML.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.utils.eUtilsFonts;

/**
 * Text tab of the blocked devices screen; its colour follows the tab's selected state.
 */
@SuppressLint("ViewConstructor")
public class eDevicesBlockedTab extends AppCompatTextView {
    public eDevicesBlockedTab(Context context, int id, String title) {
        super(context);
        setId(id);
        setText(title);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTypeface(eUtilsFonts.GetRobotoMediumFont());
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_buttons));
        setTextColor(ContextCompat.getColorStateList(context, R.color.main_tab_color_selector));
    }
}
