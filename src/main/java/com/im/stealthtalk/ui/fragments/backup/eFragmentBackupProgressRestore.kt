package com.im.stealthtalk.ui.fragments.backup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupProgressRestore

class eFragmentBackupProgressRestore: eFragmentBackupProgress<eViewModelBackupProgressRestore>
(
    eViewModelBackupProgressRestore::class.java
)
{
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // Like the create screen, the comment is a format string that takes the app name.
        commentView?.text = String.format(eLocalizationControl.Get("account_backup_restore_progress_comment"),
            getString(R.string.app_name))
    }

    companion object

}
