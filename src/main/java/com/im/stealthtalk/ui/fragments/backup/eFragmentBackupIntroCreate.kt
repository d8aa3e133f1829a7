/*
 * Adapts the backup intro for account creation. It binds the creation-specific view model, fills
 * the comment and both button labels with localized text, and watches the model's state. When the
 * state reaches S_RESTORE_INFO_SETUP, the restore info setup screen opens.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.os.Bundle
import android.view.View
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoSetup
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupIntroCreate

class eFragmentBackupIntroCreate: eFragmentBackupIntro<eViewModelBackupIntroCreate>
(
    eViewModelBackupIntroCreate::class.java
)
{

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        // This observer is added alongside the name and phone observers, which super.onViewCreated
        // registers first along with the Init() call.
        GetViewModel().ObserveState(viewLifecycleOwner, { _state -> OnStateUpdate(_state) })
    }

    private fun OnStateUpdate
    (
        _state: eViewModelBackupIntroCreate.eState
    )
    {
        eLog.DEBUG("eFragmentBackupIntroCreate", "[OnStateUpdate] _state/$_state")
        when (_state)
        {
            eViewModelBackupIntroCreate.eState.S_RESTORE_INFO_SETUP ->
            {
                // requireContext() throws if the fragment is not attached when this state arrives.
                // All other states are ignored.
                aRestoreInfoSetup.Start(requireContext(), true)
            }
            else ->
            {

            }
        }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // These labels replace whatever the layout provides, each time localization updates.
        commentView?.setText(eLocalizationControl.Get("account_backup_create_intro_comment"))
        actionPrimaryView?.setText(eLocalizationControl.Get("settings_account_restore_info_set"))
        actionSecondaryView?.setText(eLocalizationControl.Get("skip"))
    }

    companion object

}
