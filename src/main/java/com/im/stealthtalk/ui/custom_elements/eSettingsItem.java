package com.im.stealthtalk.ui.custom_elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.ui.utils.eUtils;

/**
 * Settings row with an icon and a localized title; the row layout of eSettingsItemCommented with
 * the comment line left out. Built only from code.
 */
@SuppressLint("ViewConstructor")
public class eSettingsItem extends FrameLayout {
    private String titleToken;

    private final TextView titleView;

    public eSettingsItem(Context context, int id, int drawableId, String titleToken) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.info_button_item, this);
        setId(id);
        setClickable(true);
        setBackgroundResource(R.drawable.pressed_state_background);

        eUtils.SetImage(this, R.id.info_button_icon, drawableId);

        titleView = findViewById(R.id.info_button_title);
        findViewById(R.id.info_button_comment).setVisibility(GONE);

        this.titleToken = titleToken;

        OnLocalizationUpdated();
    }

    /**
     * Resolves the title token again, e.g. after a language change.
     */
    public void OnLocalizationUpdated() {
        titleView.setText(eLocalizationControl.Get(titleToken));
    }

    /**
     * Switches the row to another title token and shows its text.
     */
    public void TitleTokenUpdate(String titleToken) {
        this.titleToken = titleToken;
        OnLocalizationUpdated();
    }
}
