package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.setup.eViewModelRestoreInfoSetupApproveCode

/**
 * Email approve code of the restore-info setup flow.
 */
class eFragmentRestoreInfoSetupApproveCode :
    eFragmentApproveCodeCheckGeneric<eViewModelRestoreInfoSetupApproveCode>(eViewModelRestoreInfoSetupApproveCode::class.java)
