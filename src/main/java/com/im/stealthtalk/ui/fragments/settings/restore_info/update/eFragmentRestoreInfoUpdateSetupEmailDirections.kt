/*
 * Wraps the one navigation action from the email setup step to the approve-code step as
 * ActionOnlyNavDirections, carrying an action id and no arguments.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoUpdateSetupEmailDirections private constructor() {
    companion object {
        fun actionNavGraphRestoreInfoUpdateSetupEmailToSetupApproveCode(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_setup_email_to_setup_approve_code)
    }
}
