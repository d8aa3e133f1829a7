package com.im.stealthtalk.ui.custom_elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.ui.utils.eUtilsFonts;

/**
 * Title above a group of settings rows; the text is a localization token. Built only from code.
 */
@SuppressLint("ViewConstructor")
public class eSettingsGroupHeader extends AppCompatTextView {
    private final String titleToken;

    public eSettingsGroupHeader(Context context, int id, String titleToken) {
        super(context);
        setId(id);
        this.titleToken = titleToken;

        final Resources res = context.getResources();
        final int horizontal = res.getDimensionPixelSize(R.dimen.padding_default_double);
        final int vertical = res.getDimensionPixelSize(R.dimen.padding_default);
        setPadding(horizontal, vertical, horizontal, vertical);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_small_size));
        setTextColor(ContextCompat.getColor(context, R.color.primary));
        setTypeface(eUtilsFonts.GetRobotoMediumFont());
        setSingleLine(true);

        OnLocalizationUpdated();
    }

    public void OnLocalizationUpdated() {
        setText(eLocalizationControl.Get(titleToken));
    }
}
