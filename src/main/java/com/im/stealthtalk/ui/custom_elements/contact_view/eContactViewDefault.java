/*
 * Standard-size avatar that, unlike the big variant, keeps the address-book record it was last
 * updated with. Each bitmap the base view reports through OnBitmapChanged, including null for
 * default images, is passed to that record's LogoSmallRounded. Check is made public here so
 * callers outside the package can toggle the check mark.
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

public class eContactViewDefault extends eContactView
{
    /**
     * Record from the latest Update call; null before any, or after an Update with null.
     */
    private eABRecord record = null;

    public eContactViewDefault(@NonNull Context _context)
    {
        this(_context, null);
    }

    public eContactViewDefault(@NonNull Context _context, @Nullable AttributeSet _attrs)
    {
        this(_context, _attrs, 0);
    }

    public eContactViewDefault(@NonNull Context _context, @Nullable AttributeSet _attrs, int _defaultStyle)
    {
        super(_context, _attrs, _defaultStyle, R.layout.contact_view_default);
    }

    @Override
    protected int GetCircleDiameter()
    {
        // Half the big variant's 80, e.g. 80 pixels at scale 2.0.
        return 40;
    }

    @Override
    protected int GetOnlineRingResourceId() {
        return R.drawable.online_status_ring_on;
    }

    @Override
    protected int GetVerificationStatusResourceId(eVerificationType _verificationType, boolean _isAuthorized) {
        return eUtilsContact.VerificationStateIcon(_verificationType, _isAuthorized);
    }

    @Override
    public void Update(final eABRecord _addressBookRecord) {
        // Stored before delegating because the base Update can call OnBitmapChanged synchronously,
        // and that hook reads this field.
        record = _addressBookRecord;
        super.Update(_addressBookRecord);
    }

    @Override
    public void Update(final eABRecord _addressBookRecord, eVerificationType _verificationType, boolean _isAuthorized)
    {
        record = _addressBookRecord;
        super.Update(_addressBookRecord, _verificationType, _isAuthorized);
    }

    @Override
    protected void OnBitmapChanged(@Nullable Bitmap bitmap) {
        // With no record the bitmap is dropped; null bitmaps are passed on as well.
        if (record != null) record.LogoSmallRounded(bitmap);
    }

    @Override
    public void Check(boolean _checked, boolean _animated) {
        // Only widens Check from protected to public.
        super.Check(_checked, _animated);
    }
}
