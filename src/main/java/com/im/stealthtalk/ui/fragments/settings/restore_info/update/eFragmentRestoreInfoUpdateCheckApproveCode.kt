package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateCheckApproveCode

/**
 * Current email approve code, asked before restore info is changed.
 */
class eFragmentRestoreInfoUpdateCheckApproveCode :
    eFragmentApproveCodeCheckGeneric<eViewModelRestoreInfoUpdateCheckApproveCode>(eViewModelRestoreInfoUpdateCheckApproveCode::class.java)
