package com.im.stealthtalk.ui.fragments.backup

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupIntroRestore

/**
 * Shown when the account in the backup already exists on this device: overwrite it or stop.
 */
class eFragmentBackupIntroRestore: eFragmentBackupIntro<eViewModelBackupIntroRestore>
(
    eViewModelBackupIntroRestore::class.java
)
{
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        commentView?.setText(eLocalizationControl.Get("account_backup_restore_intro_comment"))
        actionPrimaryView?.setText(eLocalizationControl.Get("account_backup_restore_intro_overwrite"))
        actionSecondaryView?.setText(eLocalizationControl.Get("cancel"))
    }

    companion object

}
