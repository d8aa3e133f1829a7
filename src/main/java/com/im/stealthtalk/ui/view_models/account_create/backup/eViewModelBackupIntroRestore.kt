package com.im.stealthtalk.ui.view_models.account_create.backup

import com.im.stealthtalk.eCore

/**
 * Intro shown when the backup's account already exists here: the primary action overwrites it, the
 * secondary one stops the restore.
 */
class eViewModelBackupIntroRestore : eViewModelBackupIntro() {

    override fun OnActionPrimarySelected() {
        eCore.Get().AccountsCtrl().OperationBackupRestore()?.AccountOverwrite()
    }

    override fun OnActionSecondarySelected() {
        eCore.Get().AccountsCtrl().OperationBackupRestore()?.StopByUser()
    }

    companion object
}
