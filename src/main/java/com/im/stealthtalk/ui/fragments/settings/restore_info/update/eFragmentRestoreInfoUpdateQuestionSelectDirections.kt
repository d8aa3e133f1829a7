/*
 * Wraps the one navigation action from question selection back to question setup as
 * ActionOnlyNavDirections, which carries an action id and no arguments.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoUpdateQuestionSelectDirections private constructor() {
    companion object {
        fun actionNavGraphRestoreInfoUpdateQuestionSelectToSetupQuestion(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_question_select_to_setup_question)
    }
}
