/*
 * Offers this screen's outgoing navigation actions as argument-free NavDirections, each naming
 * only an action id that a NavController resolves against the navigation graph.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

/**
 * The private constructor leaves the companion functions as the only way to get these directions.
 */
class eFragmentRestoreInfoUpdateCheckApproveCodeDirections private constructor() {
    companion object {
        fun actionNavGraphRestoreInfoUpdateCheckEmailToSetupQuestion(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_check_email_to_setup_question)

        fun actionNavGraphRestoreInfoUpdateCheckEmailToSetupEmail(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_check_email_to_setup_email)
    }
}
