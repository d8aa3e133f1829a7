package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateSetupEmailApproveCode

/**
 * New email approve code of the restore-info update flow.
 */
class eFragmentRestoreInfoUpdateSetupEmailApproveCode :
    eFragmentApproveCodeCheckGeneric<eViewModelRestoreInfoUpdateSetupEmailApproveCode>(eViewModelRestoreInfoUpdateSetupEmailApproveCode::class.java)
