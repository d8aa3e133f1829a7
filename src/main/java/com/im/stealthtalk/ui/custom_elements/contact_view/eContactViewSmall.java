/*
 * Compact contact row that inflates contact_view_small. It keeps the last record passed to either
 * Update overload, so that OnBitmapChanged can hand the rendered avatar to that record through
 * LogoSmallRounded. Verification icons come from eUtilsContact, based on the verification type and
 * the web-online flag.
 */
package com.im.stealthtalk.ui.custom_elements.contact_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.address_book_control.eABRecord;
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType;
import com.im.stealthtalk.ui.utils.eUtilsContact;

public class eContactViewSmall extends eContactView {
    /**
     * Null until the first Update call; it is replaced by every later Update, including with null.
     */
    private eABRecord record = null;

    public eContactViewSmall(@NonNull Context context) {
        this(context, null);
    }

    public eContactViewSmall(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eContactViewSmall(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.contact_view_small);
    }

    @Override
    protected int GetVerificationStatusResourceId(@Nullable eVerificationType vs, boolean webOnline) {
        return eUtilsContact.VerificationStateIcon(vs, webOnline);
    }

    @Override
    public void Update(@Nullable eABRecord record) {
        // Stored before calling super, so the record is already current if the base update leads
        // to OnBitmapChanged.
        this.record = record;
        super.Update(record);
    }

    @Override
    public void Update(@Nullable eABRecord record, @Nullable eVerificationType vs, boolean webOnline) {
        this.record = record;
        super.Update(record, vs, webOnline);
    }

    @Override
    protected void OnBitmapChanged(@Nullable Bitmap bitmap) {
        // The base implementation is not called here. With no record set, the bitmap is simply
        // dropped.
        if (record != null) {
            record.LogoSmallRounded(bitmap);
        }
    }

    @Override
    public void Check(boolean checked, boolean needAnimation) {
        super.Check(checked, needAnimation);
    }

    @Override
    protected int GetCircleDiameter() {
        // This value overrides the base diameter and sizes this view's circle.
        return 30;
    }

    @Override
    protected int GetOnlineRingResourceId() {
        return R.drawable.online_status_ring_on;
    }
}
