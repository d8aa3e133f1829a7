/*
 * Builds a settings screen with an email row and a security question row, whose comment text comes
 * from view model observers and whose taps are passed back to the view model. The observers are
 * registered before Init runs and before either row exists, so they rely on values arriving only
 * after the rows are assigned. A failed Init leaves the fragment without a view.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.custom_elements.eSettingsGroupDividerWithoutPaddingTop
import com.im.stealthtalk.ui.custom_elements.eSettingsItemCommented
import com.im.stealthtalk.ui.custom_elements.eSettingsItemDivider
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateChooseMode

class eFragmentRestoreInfoUpdateChooseMode : eFragment<Any, eViewModelRestoreInfoUpdateChooseMode>(null, eViewModelRestoreInfoUpdateChooseMode::class.java) {
    private lateinit var restoreInfoEmailView : eSettingsItemCommented
    private lateinit var securityQuestionView : eSettingsItemCommented

    override fun onCreateView(
        _inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewModel = GetViewModel()
        viewModel.ObserveEmailMasked(viewLifecycleOwner) {
            restoreInfoEmailView.SetComment(it)
        }
        viewModel.ObserveQuestion(viewLifecycleOwner) {
            securityQuestionView.SetComment(it)
        }

        // Returning null means the framework never calls onViewCreated, so the listeners that
        // reach the lateinit rows are not set.
        if(!viewModel.Init()) {
            return null
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = _inflater.inflate(R.layout.fragment_settings_restore_information, container, false)
        val viewsContainer = view.findViewById<ViewGroup>(R.id.fragment_settings_restore_info_container)

        restoreInfoEmailView = eSettingsItemCommented(
            _inflater.context,
            R.id.settings_restore_info_email,
            R.drawable.settings_restore_info_change_email,
            "settings_restore_information_email",
            null
        )
        // The order of the addView calls sets the on-screen order: email row, divider, question
        // row, then a closing group divider.
        viewsContainer.addView(restoreInfoEmailView)

        viewsContainer.addView(eSettingsItemDivider(_inflater.context))

        securityQuestionView = eSettingsItemCommented(
            _inflater.context,
            R.id.settings_restore_info_sequrity_question,
            R.drawable.settings_restore_info_change_question,
            "settings_restore_information_secure_question",
            null
        )
        viewsContainer.addView(securityQuestionView)

        viewsContainer.addView(eSettingsGroupDividerWithoutPaddingTop(_inflater.context))

        return view
    }

    override fun onViewCreated(_view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_view, savedInstanceState)
        // Listeners are attached only once the view exists; each tap fetches the view model again
        // instead of keeping the local from onCreateView.
        securityQuestionView.setOnClickListener { GetViewModel().OnQuestionUpdateSelected() }
        restoreInfoEmailView.setOnClickListener { GetViewModel().OnEmailUpdateSelected() }
    }

    override fun OnLocalizationUpdated() {
        // Both rows are refreshed after the base handler runs, so their labels follow the new
        // language.
        super.OnLocalizationUpdated()
        restoreInfoEmailView.OnLocalizationUpdated()
        securityQuestionView.OnLocalizationUpdated()
    }
}
