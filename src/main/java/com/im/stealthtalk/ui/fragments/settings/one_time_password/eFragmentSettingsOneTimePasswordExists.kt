/*
 * Shows the current one-time password together with a countdown and a progress bar of the time
 * left. onViewCreated binds the views and sets a font on the password. A long press copies the
 * password to the clipboard and shows a localized notice. The observers for the password and the
 * remaining seconds are registered before the view model's Init is called, and an Init failure is
 * only logged. The remaining seconds are shown as mm:ss and scaled against three minutes to drive
 * the progress bar.
 */
package com.im.stealthtalk.ui.fragments.settings.one_time_password

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eUtils
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.view_models.settings.one_time_password.eViewModelFragmentOneTimePasswordExists

import java.util.Locale

class eFragmentSettingsOneTimePasswordExists :
    eFragment<Any, eViewModelFragmentOneTimePasswordExists>(viewModelClass = eViewModelFragmentOneTimePasswordExists::class.java)
{
  private val TAG = "eFragmentSettingsOneTimePasswordExists"
  /**
   * This is 180 seconds, the full span against which the remaining time is scaled for the progress
   * bar.
   */
  private val SECONDS_IN_THREE_MINUTES = 60 * 3

  private lateinit var password: TextView
  private lateinit var comment: TextView
  private lateinit var passwordTimer: TextView
  private lateinit var passwordProgress: ProgressBar

  override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
  {
    return _inflater.inflate(R.layout.fragment_settings_one_time_password_exist, _container, false)
  }

  override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
  {
    super.onViewCreated(_view, _savedInstanceState)

    password = _view.findViewById(R.id.fragment_settings_one_time_password_exist_password)
    comment = _view.findViewById(R.id.fragment_settings_one_time_password_exist_comment)

    passwordTimer = _view.findViewById(R.id.fragment_settings_one_time_password_exist_timer)
    passwordProgress = _view.findViewById(R.id.fragment_settings_one_time_password_exist_progress)

    eUtils.SetTypeface(password, eUtilsFonts.GetRobotoMediumFont())

    password.setOnLongClickListener {
      val clipboard = eUtilsAppServices.ClipboardManager()
      // The clip takes the password text exactly as it is currently displayed.
      val clip = ClipData.newPlainText("", password.text)
      clipboard.setPrimaryClip(clip)

      val message = eLocalizationControl.Get("acontact_info_property_value_copy")
      // If the localized message has no format specifier, the extra argument is ignored and the
      // message is shown unchanged.
      val formattedMessage = String.format(message, password.text)
      eCore.ShowAlarm(formattedMessage)

      // Returning true marks the long click as consumed.
      true
    }

    val viewModel = GetViewModel()

    viewModel.ObservePassword(viewLifecycleOwner) {_password ->
      OnPasswordUpdate(_password)
    }

    viewModel.ObserveSecondsToExpiration(viewLifecycleOwner) {_seconds ->
      OnSecondsToExpirationUpdate(_seconds)
    }

    // The observers are attached before Init, so any value that Init publishes already has a
    // receiver.
    if (!viewModel.Init())
    {
      eLog.ERROR(TAG, "[onViewCreated] Can't init view model")
    }

    // This is called directly so the comment text is filled in as soon as the views exist.
    OnLocalizationUpdated()
  }

  private fun OnPasswordUpdate(_password: String?)
  {
    // Updates may arrive before the views are bound
    if (this::password.isInitialized)
    {
      // A null password shows as empty text, because TextView treats a null value as an empty
      // string.
      password.text = _password
    }
  }

  private fun OnSecondsToExpirationUpdate(_secondsToExpire: Long)
  {
    // Both views must be bound; otherwise the update is dropped.
    if (this::passwordTimer.isInitialized && this::passwordProgress.isInitialized)
    {
      // Example: 125 seconds gives minutes = 2 and seconds = 125 - 120 = 5, which formats as
      // "02:05 " with a trailing space.
      val minutes = (_secondsToExpire / 60).toInt()
      val seconds: Long = _secondsToExpire - minutes * 60

      val passwordTimerText = String.format(Locale.getDefault(), "%02d:%02d ", minutes, seconds)
      passwordTimer.text = passwordTimerText

      // Example: 90 seconds gives 90 / 180 = 0.5, so with a max of 100 the progress is 50. A value
      // above 180 exceeds max, and ProgressBar clamps it.
      val progressCoefficient = (_secondsToExpire.toFloat() / SECONDS_IN_THREE_MINUTES)
      val progress = (progressCoefficient * passwordProgress.max).toInt()

      eLog.DEBUG(TAG, "[OnSecondsToExpirationUpdate] _secondsToExpire/$_secondsToExpire, progress/$progress, max/${passwordProgress.max}")

      // The animated overload setProgress(Int, Boolean) exists only from API 24 onward, so older
      // devices set the progress without animation.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        passwordProgress.setProgress(progress, true)
      }
      else {
        passwordProgress.setProgress(progress)
      }
    }
  }

  override fun OnLocalizationUpdated()
  {
    super.OnLocalizationUpdated()

    val view = view
    // The comment is found by id rather than through the lateinit field, so a call made before
    // onViewCreated neither throws nor sets anything.
    view?.findViewById<TextView>(R.id.fragment_settings_one_time_password_exist_comment)?.text = eLocalizationControl.Get("settings_account_one_time_password_exists")
  }
}
