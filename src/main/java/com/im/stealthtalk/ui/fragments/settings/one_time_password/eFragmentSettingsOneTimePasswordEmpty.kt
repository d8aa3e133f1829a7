/*
 * Displays a fixed localized message for the case where no one-time password exists. It inflates a
 * static layout and uses the base eViewModel. The message text is looked up through the fragment's
 * current view on each localization refresh.
 */
package com.im.stealthtalk.ui.fragments.settings.one_time_password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentSettingsOneTimePasswordEmpty :
    eFragment<Any, eViewModel>(viewModelClass = eViewModel::class.java)
{
  ///////////////////////////////////////////////////////////////////////////
  // Overrides
  ///////////////////////////////////////////////////////////////////////////

  override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
  {
    return _inflater.inflate(R.layout.fragment_settings_one_time_password_empty, _container, false)
  }

  override fun OnLocalizationUpdated()
  {
    super.OnLocalizationUpdated()

    val view = view
    // The text view is found by id each time rather than kept in a field. When view is null,
    // before creation or after destruction, the safe calls make this a no-op.
    view?.findViewById<TextView>(R.id.fragment_settings_one_time_password_empty_text)?.text = eLocalizationControl.Get("settings_account_one_time_password_empty")
  }
}
