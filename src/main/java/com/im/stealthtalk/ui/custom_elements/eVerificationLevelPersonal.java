/*
 * Verification-level view for personal verification. Update records whether keys exist, and
 * LocalizationUpdate uses that flag to show the drop label when keys exist and the personal button
 * text otherwise.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;

/**
 * Frone-end class for personal verification level
 */
public class eVerificationLevelPersonal extends eVerificationLevel
{
  private boolean isVerified = false;


  public eVerificationLevelPersonal(Context context)
  {
    // The shorter constructors chain to the three-argument one with null attributes and a zero
    // default style.
    this(context, null);
  }

  public eVerificationLevelPersonal(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public eVerificationLevelPersonal(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public void Update(SpannableStringBuilder name, boolean has_keys, boolean decrypt_error)
  {
    super.Update(has_keys);

    // Stored so LocalizationUpdate can choose the button text; for example, has_keys true selects
    // the drop label.
    isVerified = has_keys;

    SetIcon(R.drawable.verification_state_auth_call);

    LocalizationUpdate();
  }

  @Override
  public void LocalizationUpdate()
  {
    SetCaption      (eLocalizationControl.Get("verification_levels_personal_caption"));
    SetExplanation  (eLocalizationControl.Get("verification_levels_personal_explanation"));
    SetVerifyButtonText(
      (
        isVerified
        ? eLocalizationControl.Get("verification_levels_drop_button_text")
        : eLocalizationControl.Get("verification_levels_personal_button_text")
      )
    );
  }
}
