package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoEmailSetupGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.setup.eViewModelRestoreInfoSetupEmail

/**
 * Email entry of the restore-info setup flow.
 */
class eFragmentRestoreInfoSetupEmail :
    eFragmentRestoreInfoEmailSetupGeneric<eViewModelRestoreInfoSetupEmail>(eViewModelRestoreInfoSetupEmail::class.java)
