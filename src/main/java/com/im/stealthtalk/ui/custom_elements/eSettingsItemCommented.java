/*
 * Builds a clickable settings row from the info_button_item layout, with an icon, a localized
 * title and an optional comment line under it. The title is kept as a token and looked up again on
 * every OnLocalizationUpdated call. The comment is shown as given and hidden while it is null or
 * empty.
 */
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
 * The class has no (Context, AttributeSet) constructor, so it can only be built in code with its
 * id and content, and the lint check for view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class eSettingsItemCommented extends FrameLayout {
    private String titleToken = null;
    private String comment = null;

    private final TextView titleView;
    private final TextView commentView;

    public eSettingsItemCommented(Context context, int id, int drawableId, String title, String comment) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.info_button_item, this);
        setId(id);
        setClickable(true);
        setBackgroundResource(R.drawable.pressed_state_background);

        eUtils.SetImage(this, R.id.info_button_icon, drawableId);

        commentView = findViewById(R.id.info_button_comment);
        titleView = findViewById(R.id.info_button_title);

        titleToken = title;
        this.comment = comment;

        // Called once here so the title text, the comment text and the comment's visibility are
        // all set before the row is first shown.
        OnLocalizationUpdated();
    }

    public void OnLocalizationUpdated() {
        titleView.setText(eLocalizationControl.Get(titleToken));
        commentView.setText(comment);
        CheckCommentVisibility();
    }

    /**
     * Visibility is checked again here, so passing null or an empty string hides an already
     * visible comment.
     */
    public void SetComment(String comment) {
        this.comment = comment;
        commentView.setText(comment);
        CheckCommentVisibility();
    }

    private void CheckCommentVisibility() {
        if (null == comment || comment.isEmpty()) {
            commentView.setVisibility(GONE);
        } else {
            commentView.setVisibility(VISIBLE);
        }
    }
}
