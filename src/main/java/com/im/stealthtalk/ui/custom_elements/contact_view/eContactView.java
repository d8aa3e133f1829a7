/*
 * Abstract avatar widget that shows a contact's photo with an online ring, a verification badge
 * and a support badge, while subclasses supply the layout, circle size and icon resources. The
 * record-based Update overloads funnel into the seven-argument Update, which caches every value so
 * RequestUpdate can redraw the last state. Photos that need rounding are handed to the image view,
 * which reports the rounded bitmap back through a listener that caches it and passes it to
 * OnBitmapChanged. Check swaps the photo for a check mark, optionally with a shrink-and-grow
 * animation; while checked, Update does nothing, and unchecking redraws the cached contact.
 */
package com.im.stealthtalk.ui.custom_elements.contact_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.address_book_control.eABRecord;
import com.im.stealthtalk.api.controls.address_book_control.enums.eABRecordType;
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.ui.custom_elements.eImageViewRounded;
import com.im.stealthtalk.utils.eUtilsConst;

abstract public class eContactView extends FrameLayout
{
    /**
     * While true, the seven-argument Update returns early so a data refresh cannot overwrite the
     * check mark.
     */
    private boolean checked = false;

    /**
     * Last avatar given to Update or returned rounded by contactView; RequestUpdate redraws from
     * it.
     */
    private android.graphics.Bitmap avatar = null;
    private boolean isPartner = false;
    private boolean round = false;
    private boolean isOnline = false;
    private boolean isAuthorized = false;
    private boolean isSupport = false;
    private eVerificationType verificationType = eVerificationType.NOT_VERIFIED;

    private ImageView onlineStatusView;
    protected ImageView verificationStatusIcon;
    protected ImageView supportIcon;
    protected eImageViewRounded contactView;
    /**
     * Pixels per unit derived from horizontal dpi over 160, e.g. 320 xdpi gives 2.0; multiplied
     * with GetCircleDiameter for the rounded size.
     */
    protected float scale;

    /**
     * Circle size in units of scale, e.g. 40 at scale 2.0 becomes 80 pixels.
     */
    protected abstract int GetCircleDiameter();
    protected abstract int GetOnlineRingResourceId();
    protected abstract int GetVerificationStatusResourceId(eVerificationType _verificationType, boolean _isAuthorized);

    /**
     * Called when the shown bitmap changes, with null when a default drawable is shown; does
     * nothing here.
     */
    protected void OnBitmapChanged(@Nullable Bitmap bitmap) {

    }

    public eContactView(@NonNull Context _context, @Nullable AttributeSet _attrs, int _defaultStyle, int _resLayoutId)
    {
        super(_context, _attrs, _defaultStyle);
        // The layout must contain the four view ids looked up below.
        LayoutInflater.from(getContext() ).inflate(_resLayoutId, this);
        scale = _context.getResources().getDisplayMetrics().xdpi / 160.0F;
        onlineStatusView = findViewById(R.id.contact_view_online_ring);
        verificationStatusIcon = findViewById(R.id.contact_view_verification_status);
        supportIcon = findViewById(R.id.contact_view_support);
        contactView = findViewById(R.id.contact_view_photo);
        // The rounded bitmap replaces the cached avatar and round is cleared, so a later
        // RequestUpdate starts from the rounded image.
        contactView.SetOnRoundedBitmapListener(_avatar -> {
            round = false;
            avatar = _avatar;
            OnBitmapChanged(_avatar);
        });
    }

    //==============================================================================================
    // eContactView
    //==============================================================================================

    public void Update(final eABRecord _addressBookRecord)
    {
        // A null record resets the view to the default avatar with no ring, badge or support mark.
        if (_addressBookRecord == null)
        {
            Update(null, false, false, false, false, false, eVerificationType.NOT_VERIFIED);
            return;
        }

        if (_addressBookRecord.getType() == eABRecordType.DYNAMIC_SUPPORT)
        {
            supportIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            supportIcon.setVisibility(View.GONE);
        }

        // A pre-rounded small logo is shown as it is; otherwise the full logo is passed with round
        // set so contactView rounds it.
        if (_addressBookRecord.LogoSmallRounded() != null)
        {
            Update(_addressBookRecord.LogoSmallRounded(),
                    false,
                    _addressBookRecord.IsPartner(),
                    _addressBookRecord.IsOnline(),
                    _addressBookRecord.IsAuthorized(),
                    _addressBookRecord.getType() == eABRecordType.DYNAMIC_SUPPORT,
                    _addressBookRecord.VerificationType());
        }
        else
        {
            Update(_addressBookRecord.Logo(),
                    true,
                    _addressBookRecord.IsPartner(),
                    _addressBookRecord.IsOnline(),
                    _addressBookRecord.IsAuthorized(),
                    _addressBookRecord.getType() == eABRecordType.DYNAMIC_SUPPORT,
                    _addressBookRecord.VerificationType());
        }
    }

    /**
     * Caches every value first, then draws the ring and badge only for partners, and falls back to
     * the support or default drawable when there is no bitmap.
     */
    public void Update(final android.graphics.Bitmap _avatar,
                       boolean _round,
                       boolean _isPartner,
                       boolean _isOnline,
                       boolean _isAuthorized,
                       boolean _isSupport,
                       eVerificationType _verificationType)
    {
        // Ignored while checked; unchecking runs it again through RequestUpdate.
        if (checked) return;

        avatar = _avatar;
        round = _round;
        isPartner = _isPartner;
        isOnline = _isOnline;
        isAuthorized = _isAuthorized;
        isSupport = _isSupport;
        verificationType = _verificationType;

        if (_isPartner)
        {
            // Offline partners get the shared off ring, online ones the subclass ring.
            onlineStatusView.setImageResource(_isOnline ? GetOnlineRingResourceId() : R.drawable.online_status_ring_off);
            if (eUtilsConst.INSTANCE.getIsRelease()) verificationStatusIcon.setContentDescription(_verificationType + " auth/" + _isAuthorized);
            verificationStatusIcon.setImageResource(GetVerificationStatusResourceId(_verificationType, _isAuthorized));
        }
        else
        {
            // Non-partners show neither ring nor verification badge.
            onlineStatusView.setImageBitmap(null);
            verificationStatusIcon.setImageBitmap(null);
        }

        if (_isSupport)
        {
            supportIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            supportIcon.setVisibility(View.GONE);
        }

        if (_avatar != null)
        {
            if (_round)
            {
                // Target size in pixels is diameter times scale, e.g. 80 * 1.5 = 120; the rounded
                // result comes back through the listener set in the constructor, which calls
                // OnBitmapChanged.
                contactView.UpdateRound(_avatar, Math.round(GetCircleDiameter() * scale));
            }
            else
            {
                // A bitmap that needs no rounding is shown directly and reported to
                // OnBitmapChanged at once.
                contactView.setImageBitmap(_avatar);
                OnBitmapChanged(_avatar);
            }
        }
        else
        {
            // Without a bitmap, support contacts get the support placeholder and others the
            // generic avatar, and the hook gets null.
            if (_isSupport)
            {
                contactView.setImageResource(R.drawable.ic_support_avatar_default);
                round = false;
                OnBitmapChanged(null);
            }
            else
            {
                contactView.setImageResource(R.drawable.default_avatar);
                round = false;
                OnBitmapChanged(null);
            }
        }
    }

    /**
     * Same path as the single-record overload, except verification type and authorization come
     * from the caller; partner and online state still come from the record.
     */
    public void Update(final eABRecord _addressBookRecord, eVerificationType _verificationType, boolean _isAuthorized)
    {
        if (_addressBookRecord == null)
        {
            Update(null, false, false, false, _isAuthorized, false, _verificationType);
            return;
        }

        if (_addressBookRecord.getType() == eABRecordType.DYNAMIC_SUPPORT)
        {
            supportIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            supportIcon.setVisibility(View.GONE);
        }

        if (_addressBookRecord.LogoSmallRounded() != null)
        {
            Update(_addressBookRecord.LogoSmallRounded(),
                    false,
                    _addressBookRecord.IsPartner(),
                    _addressBookRecord.IsOnline(),
                    _isAuthorized,
                    _addressBookRecord.getType() == eABRecordType.DYNAMIC_SUPPORT,
                    _verificationType);
        }
        else
        {
            Update(_addressBookRecord.Logo(),
                    true,
                    _addressBookRecord.IsPartner(),
                    _addressBookRecord.IsOnline(),
                    _isAuthorized,
                    _addressBookRecord.getType() == eABRecordType.DYNAMIC_SUPPORT,
                    _verificationType);
        }
    }

    /**
     * Lights the ring without touching the partner flag or the badge, also for a non-partner.
     */
    public void OnlineStatusSet()
    {
        isOnline = true;
        onlineStatusView.setImageResource(GetOnlineRingResourceId());
    }

    /**
     * Draws the current account's own avatar with the ring off and the verification badge hidden;
     * it does not consult checked and caches nothing, so RequestUpdate afterwards redraws the last
     * contact values.
     */
    public void UpdateOwn()
    {
        // Same pixel size as Update computes.
        int contactRoundingRadius = Math.round(GetCircleDiameter() * scale);
        onlineStatusView.setImageResource(R.drawable.online_status_ring_off);
        verificationStatusIcon.setVisibility(View.GONE);
        if (eCore.Get().AccountsCtrl().AccountCurrent() != null
            && eCore.Get().AccountsCtrl().AccountCurrent().isSupport())
        {
            supportIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            supportIcon.setVisibility(View.GONE);
        }

        // handle logo
        if (eCore.Get().AccountsCtrl().AccountCurrent() != null)
        {
            android.graphics.Bitmap userPhotoBitmap = eCore.Get().AccountsCtrl().AccountCurrent().getAvatar();
            if (userPhotoBitmap != null)
            {
                // Rounded by contactView, whose listener then caches the result and calls
                // OnBitmapChanged.
                contactView.UpdateRound(userPhotoBitmap, contactRoundingRadius);
            }
            else
            {
                if (eCore.Get().AccountsCtrl().AccountCurrent().isSupport())
                {
                    contactView.setImageResource(R.drawable.ic_support_avatar_default);
                    OnBitmapChanged(null);
                }
                else
                {
                    contactView.setImageResource(R.drawable.default_avatar);
                    OnBitmapChanged(null);
                }
            }
        }
        else
        {
            contactView.setImageResource(R.drawable.default_avatar);
            OnBitmapChanged(null);
        }
    }

    /**
     * Changes only the picture; cached values, badges and the hook are left as they are.
     */
    public void SetImageRes(int _resid)
    {
        contactView.setImageResource(_resid);
    }

    /**
     * Group look: the ring is lit through OnlineStatusSet and the badge is blanked with a
     * transparent color.
     */
    public void SetGroupImageRes(int _resid)
    {
        SetImageRes(_resid);
        OnlineStatusSet();
        verificationStatusIcon.setImageResource(R.color.transparent);
    }

    //==============================================================================================
    // protected
    //==============================================================================================

    protected void RequestUpdate()
    {
        // Redraws from the cached values and always asks for rounding; used after unchecking.
        Update(avatar, true, isPartner, isOnline, isAuthorized, isSupport, verificationType);
    }

    /**
     * Second half of the check animation: the shrunken avatar grows back over 150 ms and only then
     * switches to the check-mark drawable, which is started if it is animatable.
     */
    private Runnable contactCheckAnimationListener = () -> {
        contactView.animate().cancel();
        contactView.animate()
                .scaleY(1.0f)
                .scaleX(1.0f)
                .setDuration(150)
                .withEndAction(() -> {
                    contactView.setImageResource(R.drawable.check_mark_animation);
                    @Nullable Drawable drawable = contactView.getDrawable();
                    if (drawable instanceof Animatable) ((Animatable) drawable).start();
                })
                .start();
    };

    /**
     * Second half of the uncheck animation: fades the ring and badge back in, grows the view back,
     * and redraws the cached contact right away so it grows in with the contact image.
     */
    private Runnable contactUnCheckAnimationListener = () -> {
        contactView.animate().cancel();
        onlineStatusView.animate()
                .alpha(1.0f)
                .setDuration(150)
                .start();
        verificationStatusIcon.animate()
                .alpha(1.0f)
                .setDuration(150)
                .start();
        contactView.animate()
                .scaleY(1.0f)
                .scaleX(1.0f)
                .setDuration(150)
                .start();
        RequestUpdate();
    };

    protected void Check(boolean _checked, boolean _animated)
    {
        // A repeat of the current state is ignored, so running animations are not restarted.
        if (checked == _checked) return;

        checked = _checked;

        // Cancelling here also drops the animators' end actions, so an earlier check or uncheck
        // cannot finish after this one.
        contactView.StopTask();
        onlineStatusView.animate().cancel();
        verificationStatusIcon.animate().cancel();
        contactView.animate().cancel();

        if (_animated)
        {
            if (_checked)
            {
                onlineStatusView.animate()
                        .alpha(0.0f)
                        .setDuration(150)
                        .start();
                verificationStatusIcon.animate()
                        .alpha(0.0f)
                        .setDuration(150)
                        .start();
                // A check takes 300 ms in all: 150 to shrink the avatar here, then 150 to grow
                // back in contactCheckAnimationListener.
                contactView.animate()
                        .scaleY(0.0f)
                        .scaleX(0.0f)
                        .setDuration(150)
                        .withEndAction(contactCheckAnimationListener)
                        .start();
            }
            else
            {
                contactView.animate()
                        .scaleY(0.0f)
                        .scaleX(0.0f)
                        .setDuration(150)
                        .withEndAction(contactUnCheckAnimationListener)
                        .start();
            }
        }
        else
        {
            // Clears any partial scale left by a cancelled animation.
            contactView.setScaleX(1.0f);
            contactView.setScaleY(1.0f);
            if (_checked)
            {
                onlineStatusView.setAlpha(0.0f);
                verificationStatusIcon.setAlpha(0.0f);
                // Static check mark, not the animated drawable used in the animated path.
                contactView.setImageResource(R.drawable.check_mark);
            }
            else
            {
                onlineStatusView.setAlpha(1.0f);
                verificationStatusIcon.setAlpha(1.0f);
                // checked is already false here, so this redraw is not blocked.
                RequestUpdate();
            }
        }
    }

    /**
     * Overrides the support badge visibility that the last Update set.
     */
    public void SupportIconVisibilityUpdate(int visibility)
    {
        supportIcon.setVisibility(visibility);
    }
}
