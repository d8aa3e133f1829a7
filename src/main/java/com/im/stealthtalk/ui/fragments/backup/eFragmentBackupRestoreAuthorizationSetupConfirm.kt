package com.im.stealthtalk.ui.fragments.backup

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupConfirmGeneric
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupRestoreAuthorizationSetupConfirm

/**
 * Passcode confirmation while a backup is restored.
 */
class eFragmentBackupRestoreAuthorizationSetupConfirm :
    eFragmentAuthorizationSetupConfirmGeneric<eViewModelBackupRestoreAuthorizationSetupConfirm>(eViewModelBackupRestoreAuthorizationSetupConfirm::class.java)
