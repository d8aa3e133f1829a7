package com.im.stealthtalk.ui.fragments.backup

import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationSetupGeneric
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupRestoreAuthorizationSetup

/**
 * Passcode entry while a backup is restored.
 */
class eFragmentBackupRestoreAuthorizationSetup :
    eFragmentAuthorizationSetupGeneric<eViewModelBackupRestoreAuthorizationSetup>(eViewModelBackupRestoreAuthorizationSetup::class.java)
