/*
 * Exposes one argument-free navigation action, from question setup to question selection, as
 * ActionOnlyNavDirections; the private constructor leaves only the companion function usable.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoUpdateSetupQuestionDirections private constructor() {
    companion object {
        fun actionNavGraphRestoreInfoUpdateSetupQuestionToQuestionSelect(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_setup_question_to_question_select)
    }
}
