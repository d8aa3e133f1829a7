/*
 * Verification-level view for a contact that is not verified: it shows a not-trusted icon with no
 * verify button, and its explanation names the contact.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;

/**
 * Frone-end class for not verification level
 */
public class eVerificationLevelNotVerified extends eVerificationLevel
{
  protected SpannableStringBuilder name = null;


  public eVerificationLevelNotVerified(Context context)
  {
    super(context);
  }

  public eVerificationLevelNotVerified(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public eVerificationLevelNotVerified(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void Init()
  {
    SetIcon(R.drawable.verification_state_stroked_not_trusted);
    VerifyButtonShow(false);
  }


  @Override
  public void Update(SpannableStringBuilder name, boolean has_keys, boolean decrypt_error)
  {
    super.Update(has_keys);

    // Kept so that later LocalizationUpdate calls can rebuild the explanation without a new Update
    // call.
    this.name = name;

    LocalizationUpdate();
  }

  @Override
  public void LocalizationUpdate()
  {
    SetCaption      (eLocalizationControl.Get("verification_levels_not_verified"));
    // The name fills both placeholders. %s formats it through toString, so its spans are dropped,
    // and a null name prints as null.
    SetExplanation  (
      String.format( eLocalizationControl.Get("verification_levels_not_verified_explanation"), name, name)
    );

  }
}
