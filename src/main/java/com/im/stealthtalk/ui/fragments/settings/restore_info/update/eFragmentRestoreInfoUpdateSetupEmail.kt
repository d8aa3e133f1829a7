package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoEmailSetupGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateSetupEmail

/**
 * New email entry of the restore-info update flow.
 */
class eFragmentRestoreInfoUpdateSetupEmail :
    eFragmentRestoreInfoEmailSetupGeneric<eViewModelRestoreInfoUpdateSetupEmail>(eViewModelRestoreInfoUpdateSetupEmail::class.java)
