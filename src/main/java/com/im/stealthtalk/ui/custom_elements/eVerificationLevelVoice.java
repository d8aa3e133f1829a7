/*
 * Verification-level view for voice verification, built like the personal level. Update stores
 * whether keys exist, sets the call icon and refreshes the texts, and LocalizationUpdate picks the
 * drop label when keys exist and the voice label otherwise.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;

/**
 * Frone-end class for voice verification level
 */
public class eVerificationLevelVoice extends eVerificationLevel
{
  private boolean isVerified = false;


  public eVerificationLevelVoice(Context context)
  {
    super(context);
  }

  public eVerificationLevelVoice(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public eVerificationLevelVoice(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void Update(SpannableStringBuilder name, boolean has_keys, boolean decrypt_error)
  {
    super.Update(has_keys);

    // Kept so that a later LocalizationUpdate call on its own can still choose the right button
    // text.
    isVerified = has_keys;

    SetIcon(R.drawable.verification_state_auth_call);

    LocalizationUpdate();
  }

  @Override
  public void LocalizationUpdate()
  {
    SetCaption      (eLocalizationControl.Get("verification_levels_voice_caption"));
    SetExplanation  (eLocalizationControl.Get("verification_levels_voice_explanation"));
    // has_keys false from the last Update gives the voice button text, and true gives the drop
    // text.
    SetVerifyButtonText(
      (
        isVerified
        ? eLocalizationControl.Get("verification_levels_drop_button_text")
        : eLocalizationControl.Get("verification_levels_voice_button_text")
      )
    );
  }
}
