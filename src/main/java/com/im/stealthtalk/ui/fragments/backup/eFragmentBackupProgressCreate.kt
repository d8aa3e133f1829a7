/*
 * Completes the backup progress screen for account creation by also watching for the created
 * backup file. Until a file arrives, the comment shows the localized progress text with the app
 * name. Once a non-null file is published, the comment switches to the completion text and the
 * hidden primary button becomes a visible export button that shares that file.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.os.Bundle
import android.view.View
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupProgressCreate
import java.io.File

class eFragmentBackupProgressCreate: eFragmentBackupProgress<eViewModelBackupProgressCreate>
(
    eViewModelBackupProgressCreate::class.java
)
{

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        // This is registered after super.onViewCreated, so the base observers and Init() are
        // already in place.
        GetViewModel().ObserveBackupFile(viewLifecycleOwner, { _backupFile -> OnBackupFileUpdate(_backupFile) })
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // The app name is the format argument of the localized progress template.
        commentView?.text = String.format(eLocalizationControl.Get("account_backup_create_progress_comment"),
            getString(R.string.app_name))
    }

    private fun OnBackupFileUpdate
    (
        _backupFile: File?
    )
    {
        eLog.DEBUG("eFragmentBackupProgressCreate", "[OnBackupFileUpdate] file/${_backupFile?.name}")
        // A null file is only logged; the comment and the hidden button stay as they were.
        _backupFile?.let {
            commentView?.text = eLocalizationControl.Get("account_backup_create_complete_comment")
            primaryAction?.let {
                it.text = eLocalizationControl.Get("export")
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    // The listener shares the file from this update, and each later non-null
                    // update replaces it with a listener for the newer file.
                    eUtilsFile.ShareFile(_backupFile, false)
                }
            }
        }
    }

    companion object

}
