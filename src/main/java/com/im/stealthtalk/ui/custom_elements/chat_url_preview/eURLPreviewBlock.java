/*
 * Shows a chat message either as a link preview or as plain text inside an abstract LinearLayout
 * whose subclasses build the child views. URLPreview fills and shows the line, icon, text, title
 * and canonical address and stores the link, while URLValue hides the preview parts and shows only
 * the message text. Each setter checks every child for null, so a subclass may create only some of
 * the views. Taps on the title or canonical address open the stored link through the application
 * context.
 */
package com.im.stealthtalk.ui.custom_elements.chat_url_preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.eConfig;
import com.im.stealthtalk.ui.custom_elements.eChatMessageTextView;
import com.im.stealthtalk.ui.utils.eUtilsFonts;

public abstract class eURLPreviewBlock extends LinearLayout {

    protected String url = null;
    protected FrameLayout verticalLine = null;
    protected ImageView urlPreviewIconView = null;
    protected eChatMessageTextView urlPreviewText = null;
    protected TextView urlPreviewTitle = null;
    protected TextView urlPreviewCanonicalUrl = null;

    public eURLPreviewBlock(Context context) {
        super(context);
        // Runs after this class's field initializers, so the views CreateView assigns here are
        // kept; a subclass's own field initializers run later and would overwrite them.
        CreateView();
    }

    public eURLPreviewBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateView();
    }

    /**
     * Subclasses inflate or build their layout here and assign whichever of the protected views
     * they have.
     */
    protected abstract void CreateView();

    public void URLPreview(String strclickURL, Bitmap bitmap, String text, String title, String canonical_url) {

        if (verticalLine != null)
        verticalLine.setVisibility(View.VISIBLE);

        url = strclickURL;
        // With a null bitmap the icon keeps whatever visibility and image it had before.
        if (urlPreviewIconView != null && bitmap != null) {
            urlPreviewIconView.setVisibility(View.VISIBLE);
            urlPreviewIconView.setImageBitmap(bitmap);
        }
        if (urlPreviewText != null) {
            urlPreviewText.setText(text);
            urlPreviewText.setTypeface(eUtilsFonts.GetNotoSerifItalicFont());
            // The dimension comes in pixels and setTextSize takes scaled units, so it is divided
            // by eConfig.density, for example 28 px / 2.0 = 14.
            urlPreviewText.setTextSize(eApplication.Instance().getResources().getDimension(R.dimen.text_small_size)/eConfig.density);
            urlPreviewText.setMaxWidth(eConfig.maxWidth);
        }
        if (urlPreviewTitle != null) {
            urlPreviewTitle.setVisibility(View.VISIBLE);
            urlPreviewTitle.setText(title);
            urlPreviewTitle.setTypeface(eUtilsFonts.GetNotoSerifBoldItalicFont());
            urlPreviewTitle.setMaxWidth(eConfig.maxWidth);
        }
        if (urlPreviewCanonicalUrl != null) {
            urlPreviewCanonicalUrl.setVisibility(View.VISIBLE);
            urlPreviewCanonicalUrl.setText(canonical_url);
            urlPreviewCanonicalUrl.setTypeface(eUtilsFonts.GetNotoSerifBoldItalicFont());
            urlPreviewCanonicalUrl.setMaxWidth(eConfig.maxWidth);
        }
    }

    public void URLValue(String sMessageText) {
        
        if (verticalLine != null)
        verticalLine.setVisibility(View.GONE);
        if (urlPreviewCanonicalUrl != null)
        urlPreviewCanonicalUrl.setVisibility(View.GONE);
        if (urlPreviewTitle != null)
        urlPreviewTitle.setVisibility(View.GONE);
        if (urlPreviewIconView != null) {
            urlPreviewIconView.setVisibility(View.GONE);
            // Clearing the bitmap stops a block reused for a new message from keeping an older
            // preview image.
            urlPreviewIconView.setImageBitmap(null);
        }
        if (urlPreviewText != null) {
            urlPreviewText.SetText(sMessageText);
            urlPreviewText.setTextSize(eApplication.Instance().getResources().getDimension(R.dimen.text_size)/eConfig.density);
            urlPreviewText.setMaxWidth(eConfig.maxWidth);

        }
    }
    public void SetOnLongClickListener(View.OnLongClickListener listener) {

        // Also set on each child, since a clickable child handles its own long presses.
        setOnLongClickListener(listener);

        if (urlPreviewTitle != null)
            urlPreviewTitle.setOnLongClickListener(listener);
        if (urlPreviewCanonicalUrl != null)
            urlPreviewCanonicalUrl.setOnLongClickListener(listener);
        if (urlPreviewText != null)
            urlPreviewText.setOnLongClickListener(listener);
        if (urlPreviewIconView != null)
            urlPreviewIconView.setOnLongClickListener(listener);
    }

    /** OnclickListener */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens when no link has been stored or it is empty.
            if (url != null && !url.isEmpty()) {
                    Uri _Url = Uri.parse(url);
                    Intent mLauncher = new Intent(Intent.ACTION_VIEW, _Url);
                    // The new-task flag is required because the activity is started from the
                    // application context, not from an activity.
                    mLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    eApplication.Instance().startActivity(mLauncher);
            }
        }
    };

    /** Set OnClickListener for Messages that can be clicked */
    public void SetOnClickListener(View.OnClickListener clickListener) {

        // The parameter shadows the field: the title and canonical address get the link-opening
        // listener, while the text, icon and block itself get the caller's listener.
        if (urlPreviewTitle != null)
            urlPreviewTitle.setOnClickListener(this.clickListener);
        if (urlPreviewCanonicalUrl != null)
            urlPreviewCanonicalUrl.setOnClickListener(this.clickListener);
        if (urlPreviewText != null)
            urlPreviewText.setOnClickListener(clickListener);
        if (urlPreviewIconView != null)
            urlPreviewIconView.setOnClickListener(clickListener);

        setOnClickListener(clickListener);
    }
}
