/*
 * Shows an account's title, name and phone number with two action buttons, and forwards button
 * clicks to a backup-intro view model. onCreateView inflates the layout. onViewCreated binds the
 * views, subscribes to name and phone updates for the lifetime of the view, and then calls Init()
 * on the model. onResume connects the click listeners, and the first click on either button
 * disables both until the next resume. Subclasses fill in the comment and button labels through
 * the protected views, which only this class can assign.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupIntro

/**
 * Fragment with a layout that contains account information.
 * Also contains two buttons: primary and secondary.
 */
open class eFragmentBackupIntro<eViewModelBackupIntroType: eViewModelBackupIntro>(
    _viewModelClazz: Class<eViewModelBackupIntroType>
) : eFragment<Any, eViewModelBackupIntroType>(null, _viewModelClazz)
{
    /**
     * Each view is bound in onViewCreated and is null before that. Every use goes through ?., so a
     * call made before binding leaves the UI unchanged.
     */
    private var accountTitleView             : TextView? = null
    private var accountNameView              : TextView? = null
    private var accountPhoneNumberView       : TextView? = null
    /**
     * Subclasses can read this view and set its text, for example when localization updates, but
     * only this class assigns it.
     */
    protected var commentView                : TextView? = null
        private set
    protected var actionPrimaryView          : MaterialButton? = null
        private set
    protected var actionSecondaryView        : MaterialButton? = null
        private set

    override fun onCreateView(_inflater: LayoutInflater,
                              _container: ViewGroup?,
                              _savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = _inflater.inflate(R.layout.fragment_backup_intro, _container, false)
        return view
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)

        accountTitleView = _rootView.findViewById(R.id.fragment_backup_intro_account_title)
        accountNameView = _rootView.findViewById(R.id.fragment_backup_intro_account_name)
        accountPhoneNumberView = _rootView.findViewById(R.id.fragment_backup_intro_account_phone_number)
        commentView = _rootView.findViewById(R.id.fragment_backup_intro_account_comment)
        actionPrimaryView = _rootView.findViewById(R.id.fragment_backup_intro_account_action_primary_button)
        actionSecondaryView = _rootView.findViewById(R.id.fragment_backup_intro_account_action_secondary_button)

        // GetViewModel() is typed by the generic parameter. Casting to the base type is enough for
        // the observer and Init calls, so a subclass can pass any subtype.
        val backupIntro = GetViewModel() as eViewModelBackupIntro
        backupIntro.ObserveAccountName(viewLifecycleOwner, { _s -> OnAccountNameUpdate(_s) })
        backupIntro.ObservePhoneNumber(viewLifecycleOwner, { _s -> OnAccountPhoneNumberUpdate(_s) })
        // Init() runs only after both observers are registered with viewLifecycleOwner, which ties
        // their callbacks to the lifetime of this view.
        backupIntro.Init()
    }

    private fun OnAccountNameUpdate
    (
        _accountName: String?
    )
    {
        // A null name clears the shown text.
        accountNameView?.text = _accountName
    }

    private fun OnAccountPhoneNumberUpdate
    (
        _accountPhoneNumber: String?
    )
    {
        accountPhoneNumberView?.text = _accountPhoneNumber
    }

    override fun onResume()
    {
        super.onResume()
        // The listeners are installed again on every resume, which re-enables buttons that an
        // earlier click disabled.
        ActionButtonsInit()
    }

    private fun ActionButtonsInit()
    {
        actionPrimaryView?.setOnClickListener { OnActionPrimarySelected() }
        actionSecondaryView?.setOnClickListener { OnActionSecondarySelected() }
    }

    private fun OnActionPrimarySelected()
    {
        val viewModel = GetViewModel() as eViewModelBackupIntro
        viewModel.OnActionPrimarySelected()

        // Both listeners are replaced with empty ones, so further taps on either button do nothing
        // and the view model gets at most one action per resume.
        actionPrimaryView?.setOnClickListener { }
        actionSecondaryView?.setOnClickListener { }
    }

    private fun OnActionSecondarySelected()
    {
        val viewModel = GetViewModel() as eViewModelBackupIntro
        viewModel.OnActionSecondarySelected()

        // The same disabling as for the primary action: either choice blocks both buttons.
        actionPrimaryView?.setOnClickListener { }
        actionSecondaryView?.setOnClickListener { }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        accountTitleView?.let {
            // The localized template receives the app name as its format argument, so the title
            // names the app.
            it.text = String.format(eLocalizationControl.Get("account_backup_intro_title"),
                resources.getString(R.string.app_name))
        }
    }

    companion object

}
