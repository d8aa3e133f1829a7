/*
 * Shows the intro warning screen of the recovery-info setup flow. It reuses the generic warning
 * layout from its base class and adds a labelled checkbox row beneath the secondary button.
 * Tapping the primary button disables both buttons and asks the view model to start setup, and
 * onResume re-enables them. Tapping the secondary button skips setup and passes the checkbox state
 * to the view model. The view model's skip-available signal controls whether the secondary button
 * is shown, and the label, button texts and icon reach the base layout through overrides.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.checkbox.MaterialCheckBox
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragmentWarning
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.view_models.settings.restore_info.setup.eViewModelRestoreInfoSetupIntro

class eFragmentRestoreInfoSetupIntro :
    eFragmentWarning<eViewModelRestoreInfoSetupIntro>(eViewModelRestoreInfoSetupIntro::class.java) {
  companion object {
    private const val TAG = "eFragmentRestoreInfoSetupIntro"
  }

  /**
   * These three views are built in onCreateView only when the base layout holds the warning root,
   * and stay null otherwise.
   */
  private var useRecoveryContainer: ConstraintLayout? = null
  private var useRecoveryTextView: TextView? = null
  /**
   * Its checked state is read when skip is tapped and handed to the view model.
   */
  private var useRecoveryBoolSwitch: MaterialCheckBox? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    val view = super.onCreateView(
        inflater,
        container,
        savedInstanceState
    )

    // The checkbox row is added only when the base class returned a view containing the warning
    // root; otherwise the view is returned as inflated.
    if (view != null) {
      val root: ConstraintLayout? = view.findViewById(
          R.id.fragment_warning_root
      )
      if (root != null) {
        // Row with a "never ask" label and checkbox, placed below the secondary button
        val params =
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // Horizontal constraints point at the id of the inflated view, and the top is pinned under
        // the secondary button with a one-and-a-half default margin.
        params.startToStart = view.id
        params.endToEnd = view.id
        params.topToBottom = R.id.fragment_warning_button_secondary
        params.topMargin = this.resources.getDimension(R.dimen.margin_default_and_half).toInt()

        useRecoveryContainer = ConstraintLayout(this.requireContext())
        // The container needs an id because its children constrain to it by that id.
        useRecoveryContainer!!.id = R.id.fragment_warning_use_recovery_container
        useRecoveryContainer!!.layoutParams = params

        val paramsTextView =
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // Top and bottom constraints to the container centre the label vertically, and the label
        // sits at the container's start.
        paramsTextView.bottomToBottom = R.id.fragment_warning_use_recovery_container
        paramsTextView.startToStart = R.id.fragment_warning_use_recovery_container
        paramsTextView.topToTop = R.id.fragment_warning_use_recovery_container
        paramsTextView.marginStart = this.resources.getDimension(R.dimen.margin_default_and_half)
            .toInt()
        paramsTextView.topMargin = this.resources.getDimension(R.dimen.margin_default_half).toInt()
        paramsTextView.marginEnd = this.resources.getDimension(R.dimen.margin_default_and_half)
            .toInt()
        paramsTextView.bottomMargin = this.resources.getDimension(R.dimen.margin_default_half)
            .toInt()

        useRecoveryTextView = TextView(this.requireContext())
        useRecoveryTextView!!.id = R.id.fragment_warning_use_recovery_text
        useRecoveryTextView!!.setBackgroundTintList(
            ContextCompat.getColorStateList(
                this.requireContext(),
                R.color.primary_icon
            )
        )

        useRecoveryTextView!!.text = eLocalizationControl.Get("restore_info_use_recovery_never_ask")

        useRecoveryTextView!!.typeface = eUtilsFonts.GetRobotoRegularFont()

        useRecoveryTextView!!.layoutParams = paramsTextView
        useRecoveryTextView!!.setTextColor(
            ContextCompat.getColorStateList(
                this.requireContext(),
                R.color.primary_text
            )
        )
        useRecoveryTextView!!.setTextSize(
            TypedValue.COMPLEX_UNIT_SP, 16f
        )

        val paramsBoolSwitch =
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        paramsBoolSwitch.bottomToBottom = R.id.fragment_warning_use_recovery_container
        // The checkbox is placed directly after the label and is centred vertically in the same
        // container.
        paramsBoolSwitch.startToEnd = R.id.fragment_warning_use_recovery_text
        paramsBoolSwitch.topToTop = R.id.fragment_warning_use_recovery_container
        paramsBoolSwitch.marginStart = this.resources.getDimension(R.dimen.margin_default_half)
            .toInt()

        useRecoveryBoolSwitch = MaterialCheckBox(this.requireContext())
        useRecoveryBoolSwitch!!.id = R.id.fragment_warning_use_recovery_bool_switch
        // It starts unchecked, so a skip without touching the checkbox passes false.
        useRecoveryBoolSwitch!!.isChecked = false
        useRecoveryBoolSwitch!!.buttonTintList = ContextCompat.getColorStateList(
            this.requireContext(),
            R.color.primary
        )

        useRecoveryBoolSwitch!!.layoutParams = paramsBoolSwitch

        // Both children are added to the container before the container joins the root.
        useRecoveryContainer!!.addView(useRecoveryTextView)
        useRecoveryContainer!!.addView(useRecoveryBoolSwitch)

        root.addView(useRecoveryContainer)
      }
    }

    return view
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(
        view,
        savedInstanceState
    )

    eLog.DEBUG(
        TAG,
        "[onViewCreated]"
    )

    // Switches the secondary button between visible and gone as the view model reports whether
    // skipping is allowed, and logs each value.
    this.GetViewModel().ObserveSkipAvailable(this.viewLifecycleOwner) { _on ->
      this.OnSkipAvailable(_on)
    }

    // If init fails, the method returns before any click handler is set, so tapping the buttons
    // does nothing.
    if (!this.GetViewModel().Init()) {
      eLog.ERROR(
          TAG,
          "[onViewCreated] viewModel init failed"
      )

      return
    }

    this.ButtonPrimary().setOnClickListener {
      eLog.DEBUG(
          TAG,
          "[onViewCreated] button click"
      )

      // Both buttons stay disabled from this tap until onResume runs again, so repeated taps
      // cannot start Setup twice.
      this.UiEnabled(false)

      this.GetViewModel().Setup()
    }

    // The button is shown up front, and the skip-available observers may hide it later.
    this.ButtonSecondary().visibility = View.VISIBLE
    this.ButtonSecondary().setOnClickListener { _ ->
      eLog.DEBUG(
          TAG,
          "[onViewCreated] buttonSkip click"
      )

      // The checkbox exists only if the row was built in onCreateView; without it, the tap only
      // logs.
      if (this.useRecoveryBoolSwitch != null) {
        this.GetViewModel().Skip(this.useRecoveryBoolSwitch!!.isChecked)
      }
    }

    // Registers a second observer on the same signal that sets the secondary button's visibility
    // without logging.
    this.GetViewModel().ObserveSkipAvailable(this.viewLifecycleOwner) { _on ->
      this.OnSkipAvailableUpdate(_on)
    }
    this.GetViewModel().Init()
    this.OnLocalizationUpdated()
  }

  override fun onResume() {
    super.onResume()
    eLog.DEBUG(
        TAG,
        "[onResume]"
    )

    // Re-enables the buttons that the primary tap disabled whenever the fragment comes back to the
    // foreground.
    this.UiEnabled(true)
  }

  private fun OnSkipAvailableUpdate(_on: Boolean) {
    this.ButtonSecondary().visibility = if (_on) View.VISIBLE else View.GONE
  }

  private fun OnSkipAvailable(_on: Boolean) {
    eLog.DEBUG(
        TAG,
        "[OnSkipAvailable] _on/$_on"
    )

    this.ButtonSecondary().visibility = if (_on) View.VISIBLE else View.GONE
  }

  private fun UiEnabled(enabled: Boolean) {
    this.ButtonPrimary().isEnabled = enabled
    this.ButtonSecondary().isEnabled = enabled
  }

  /**
   * These overrides feed the base warning layout: the label and button texts by localization key,
   * and the icon by drawable resource.
   */
  override fun LabelLocalizedText(): String = eLocalizationControl
      .Get("restore_info_intro_setup_label")

  override fun ButtonPrimaryLocalizedText(): String =
      eLocalizationControl.Get("restore_info_intro_setup_button_label")

  override fun ButtonSecondaryLocalizedText(): String = eLocalizationControl
      .Get("skip")

  override fun IconSrcResourceId(): Int = R.drawable.ic_restore_info_intro
}
