/*
 * Provides the single navigation action from the mode-choice step to the question check step as an
 * argument-free NavDirections for a NavController.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoUpdateChooseModeDirections private constructor() {
    companion object {
        fun actionNavGraphRestoreInfoUpdateChooseModeToCheckQuestion(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_choose_mode_to_check_question)
    }
}
