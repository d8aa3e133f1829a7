/*
 * Offers two ways forward when access is denied. One row navigates to the link screen. The other
 * row either opens an account chooser dialog or asks the view model to create an account. The view
 * model pushes the email, the phone number and whether switching is available. Email and phone are
 * cached in fields, and the caption is filled only once both are non-null. The link row's texts
 * are set in OnLocalizationUpdated, while the account row's texts are set whenever availability
 * changes.
 */
package com.im.stealthtalk.ui.fragments.settings.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogAccountChooseSimple
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.settings.account.vpn_access_denied.eViewModelFragmentSettingsAccountVPNAccessDeniedOptions

class eFragmentSettingsAccountVPNAccessDeniedOptions :
    eFragment<Any, eViewModelFragmentSettingsAccountVPNAccessDeniedOptions>(null, eViewModelFragmentSettingsAccountVPNAccessDeniedOptions::class.java)
{
    /**
     * View references are looked up in onViewCreated and stay null until then, so every use goes
     * through a safe call.
     */
    private var caption: TextView? = null

    private var linkAgain: ConstraintLayout? = null
    private var linkAgainTitle: TextView? = null
    private var linkAgainComment: TextView? = null

    private var accountAction: ConstraintLayout? = null
    private var accountActionTitle: TextView? = null
    private var accountActionComment: TextView? = null

    /**
     * Last values received from the view model. Each stays null until its first update, and the
     * caption needs both.
     */
    private var email: String? = null
    private var phoneNumber: String? = null

    override fun onCreateView(_inflater: LayoutInflater, _parent: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        return _inflater.inflate(R.layout.fragment_account_settings_vpn_access_denied_options, _parent, false)
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        caption = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_caption)
        linkAgain = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_link_again)
        linkAgainTitle = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_link_again_title)
        linkAgainComment = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_link_again_comment)
        accountAction = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_switch_account)
        accountActionTitle = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_switch_account_title)
        accountActionComment = _rootView.findViewById(R.id.fragment_account_settings_vpn_access_denied_options_switch_account_comment)
        linkAgain?.let()
        {
            _button ->
            _button.setOnClickListener()
            {
                // Uses the same action id that the Directions helper wraps.
                findNavController().navigate(R.id.action_nav_graph_account_settings_vpn_access_denied_options_to_link)
            }
        }
        GetViewModel().let()
        {
            _viewModel ->
            _viewModel.ObserveEmail(viewLifecycleOwner) { OnEmailUpdate(it) }
            _viewModel.ObservePhoneNumber(viewLifecycleOwner) { OnPhoneNumberUpdate(it) }
            _viewModel.ObserveSwitchAccountAvailable(viewLifecycleOwner) { OnSwitchAccountAvailable(it) }
            // Init comes after all three observers are registered, and they are bound to
            // viewLifecycleOwner.
            _viewModel.Init()
        }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // Only the link row is relocalized here; the account row takes its texts from the
        // availability callback.
        linkAgainTitle?.text = eLocalizationControl.Get("account_vpn_link_again_title")
        linkAgainComment?.text = eLocalizationControl.Get("account_vpn_link_again_comment")
    }

    private fun OnEmailUpdate(_email: String?)
    {
        email = _email
        CaptionUpdate()
    }

    private fun OnPhoneNumberUpdate(_phoneNumber : String?)
    {
        phoneNumber = _phoneNumber
        CaptionUpdate()
    }

    /**
     * The row switches to another account when there is one, and otherwise creates a new account,
     * each on a click.
     */
    private fun OnSwitchAccountAvailable(_available: Boolean)
    {
        if (_available)
        {
            accountActionTitle?.text = eLocalizationControl.Get("account_vpn_switch_account_title")
            accountActionComment?.text = eLocalizationControl.Get("account_vpn_switch_account_comment")
            // Each availability update replaces the row's click listener, so only the latest value
            // decides what a click does.
            accountAction?.setOnClickListener()
                {
                    val _dialog = eAlertDialogAccountChooseSimple()
                    // The dialog is shown through the child fragment manager with no tag, which
                    // makes it belong to this fragment.
                    _dialog.show(this@eFragmentSettingsAccountVPNAccessDeniedOptions.childFragmentManager, null)
                }
        }
        else
        {
            accountActionTitle?.text = eLocalizationControl.Get("account_vpn_create_account_title")
            accountActionComment?.text = eLocalizationControl.Get("account_vpn_create_account_comment")
            // Account creation is left entirely to the view model; the fragment only forwards the
            // click.
            accountAction?.setOnClickListener { GetViewModel().AccountCreate() }
        }
    }

    private fun CaptionUpdate()
    {
        // If only one of the two values has arrived, the caption keeps its previous text.
        if (null != email && null != phoneNumber)
        {
            caption?.text = String.format(eLocalizationControl.Get("account_vpn_access_denied_caption"), email, phoneNumber)
        }
    }

    companion object
}
