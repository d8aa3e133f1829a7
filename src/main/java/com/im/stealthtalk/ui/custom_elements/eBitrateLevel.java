/*
 * Shows a level from 0 to 10 as a row of eleven indicator views plus a localized status label.
 * Each indicator whose threshold is at or below the level is activated, and the rest are
 * deactivated. A negative level hides the whole view. The status text is picked from three
 * localized strings by threshold. The view starts at level 0.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;

public class eBitrateLevel extends FrameLayout {
    /**
     * Threshold for each indicator, matched by index to bitrateViews, so it must have at least as
     * many entries as that array.
     */
    private static final int[] BITRATE = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    private final View[] bitrateViews;
    private final TextView statusView;

    public eBitrateLevel(Context context) {
        this(context, null);
    }

    public eBitrateLevel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eBitrateLevel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.view_bitrate_level, this);

        bitrateViews = new View[] {
                findViewById(R.id.view_bt_1200),
                findViewById(R.id.view_bt_1500),
                findViewById(R.id.view_bt_2000),
                findViewById(R.id.view_bt_4000),
                findViewById(R.id.view_bt_6000),
                findViewById(R.id.view_bt_8000),
                findViewById(R.id.view_bt_12000),
                findViewById(R.id.view_bt_16000),
                findViewById(R.id.view_bt_32000),
                findViewById(R.id.view_bt_48000),
                findViewById(R.id.view_bt_64000)
        };
        statusView = findViewById(R.id.view_bt_status);

        // Start at level 0: the first indicator is active and the status reads low.
        SetBitrateLevel(0);
    }

    public void SetBitrateLevel(int bitrate) {
        for (int i = 0; i < bitrateViews.length; i++) {
            // Example: level 3 activates indicators 0 to 3 (four views) and clears the other
            // seven; level -1 clears them all before the view is hidden.
            bitrateViews[i].setActivated(BITRATE[i] <= bitrate);
        }

        if (bitrate < 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // Levels 8 and up read high, 0 to 3 read low, and 4 to 7 read medium.
            if (bitrate >= 8) {
                statusView.setText(eLocalizationControl.Get("bitrate_high"));
            } else if (bitrate <= 3) {
                statusView.setText(eLocalizationControl.Get("bitrate_low"));
            } else {
                statusView.setText(eLocalizationControl.Get("bitrate_medium"));
            }
        }
    }
}
