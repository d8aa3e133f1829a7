/*
 * Supplies the single navigation action out of the email setup screen, which leads to the screen
 * where the approval code is set up.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoSetupEmailDirections private constructor() {
  companion object {
    fun actionNavGraphRestoreInfoSetupEmailSetupToSetupApproveCodeSetup(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_setup_email_setup_to_setup_approve_code_setup)
  }
}
