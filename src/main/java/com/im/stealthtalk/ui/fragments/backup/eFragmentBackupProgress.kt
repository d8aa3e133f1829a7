/*
 * Shows an account's title, name and phone number together with a percentage progress bar. An
 * error line replaces the comment whenever an error is present, and a primary button starts out
 * hidden. onViewCreated binds the views, hides the button, subscribes to name, phone, progress and
 * error updates for the view's lifetime, and then calls Init() on the view model. Each update
 * writes straight into its view. Subclasses can override the progress handler and use the
 * protected comment and button views to react to other model data.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupProgress

/**
 * Fragment with a layout that contains account information and progress bar.
 * Also contains primary button.
 */
open class eFragmentBackupProgress<eViewModelType: eViewModelBackupProgress>(
    _viewModelClazz: Class<eViewModelType>
) : eFragment<Any, eViewModelType>(null, _viewModelClazz)
{
    private var accountTitleView             : TextView? = null
    private var accountNameView              : TextView? = null
    private var accountPhoneNumberView       : TextView? = null
    private var errorView                    : TextView? = null
    private var progressView                 : ProgressBar? = null
    private var progressText                 : TextView? = null
    protected var commentView                : TextView? = null
        private set
    /**
     * The button is hidden in onViewCreated; subclasses decide when to show it and what it does.
     */
    protected var primaryAction              : MaterialButton? = null
        private set

    override fun onCreateView(_inflater: LayoutInflater,
                              _container: ViewGroup?,
                              _savedInstanceState: Bundle?
    ): View {
        val view = _inflater.inflate(R.layout.fragment_backup_progress, _container, false)
        return view
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        accountTitleView = _rootView.findViewById(R.id.fragment_backup_progress_account_title)
        accountNameView = _rootView.findViewById(R.id.fragment_backup_progress_account_name)
        accountPhoneNumberView = _rootView.findViewById(R.id.fragment_backup_progress_account_phone_number)
        commentView = _rootView.findViewById(R.id.fragment_backup_progress_account_comment)
        errorView = _rootView.findViewById(R.id.fragment_backup_progress_error)
        progressView = _rootView.findViewById(R.id.fragment_backup_progress_progress)
        progressText = _rootView.findViewById(R.id.fragment_backup_progress_percent)
        primaryAction = _rootView.findViewById(R.id.fragment_backup_progress_percent_primary_action)
        // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
        primaryAction?.visibility = View.GONE

        val backupProgress = GetViewModel() as eViewModelBackupProgress
        backupProgress.ObserveAccountName(viewLifecycleOwner, { _s -> OnAccountNameUpdate(_s) })
        backupProgress.ObservePhoneNumber(viewLifecycleOwner, { _s -> OnAccountPhoneNumberUpdate(_s) })
        backupProgress.ObserveProgress(viewLifecycleOwner, { _i -> OnBackupProgressUpdate(_i) })
        backupProgress.ObserveError(viewLifecycleOwner, { _s -> OnErrorUpdate(_s) })

        backupProgress.Init()
    }

    private fun OnAccountNameUpdate
    (
        _accountName: String?
    )
    {
        accountNameView?.text = _accountName
    }

    private fun OnAccountPhoneNumberUpdate
    (
        _accountPhoneNumber: String?
    )
    {
        accountPhoneNumberView?.text = _accountPhoneNumber
    }

    /**
     * Open, so a subclass can replace or extend how progress is displayed.
     */
    protected open fun OnBackupProgressUpdate
    (
        _progress: Int
    )
    {
        // The value is used as given for both views; for example, 42 gives the text 42% and moves
        // the bar to 42 on the bar's own scale.
        progressText?.text = "$_progress%"
        progressView?.let {
            it.progress = _progress
        }
    }

    private fun OnErrorUpdate
    (
        _error: String?
    )
    {
        // null and "" both count as no error.
        val showError = !(_error.isNullOrEmpty())
        ErrorShow(showError)
        // The text is written even while the view is hidden, so a cleared error also removes the
        // old message.
        errorView?.let {
            it.text = _error
        }
    }

    private fun ErrorShow
    (
        _showError: Boolean
    )
    {
        // The comment and the error are never both shown. With an error such as "Disk full", the
        // comment is GONE and the error is VISIBLE; with null or empty input it is the reverse.
        commentView?.visibility = if (!_showError) View.VISIBLE else View.GONE
        errorView?.visibility = if (!_showError) View.GONE else View.VISIBLE
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        accountTitleView?.let {
            // Uses the same title format as the intro screen: the localized template is filled
            // with the app name.
            it.text = String.format(eLocalizationControl.Get("account_backup_intro_title"),
                resources.getString(R.string.app_name))
        }
    }

    companion object

}
