/*
 * Large avatar variant: inflates contact_view_big, rounds photos to 80 units of scale, uses the
 * action-bar online ring, and takes verification icons from eUtilsContact. The shorter
 * constructors chain to the three-argument one, which passes the layout to eContactView.
 */
package com.im.stealthtalk.ui.custom_elements.contact_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType;
import com.im.stealthtalk.ui.utils.eUtilsContact;

public class eContactViewBig extends eContactView
{
    public eContactViewBig(@NonNull Context _context)
    {
        this(_context, null);
    }

    public eContactViewBig(@NonNull Context _context, @Nullable AttributeSet _attrs)
    {
        this(_context, _attrs, 0);
    }

    public eContactViewBig(@NonNull Context _context, @Nullable AttributeSet _attrs, int _defaultStyle)
    {
        super(_context, _attrs, _defaultStyle, R.layout.contact_view_big);
    }

    @Override
    protected int GetVerificationStatusResourceId(eVerificationType _verificationType, boolean _isAuthorized) {
        return eUtilsContact.VerificationStateIcon(_verificationType, _isAuthorized);
    }

    @Override
    protected int GetCircleDiameter() {
        // Twice the default variant's 40, e.g. 160 pixels at scale 2.0.
        return 80;
    }

    @Override
    protected int GetOnlineRingResourceId() {
        return R.drawable.online_status_ring_on_actionbar;
    }
}
