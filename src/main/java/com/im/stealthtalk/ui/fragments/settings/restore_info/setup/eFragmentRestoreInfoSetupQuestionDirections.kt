/*
 * Provides both navigation actions out of the question setup screen: one opens question selection
 * and the other continues to email setup, each returned without arguments.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoSetupQuestionDirections private constructor() {
  companion object {
    fun actionNavGraphRestoreInfoSetupQuestionSetupToNavGraphRestoreInfoSetupQuestionSelect(): NavDirections
        = ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_setup_question_setup_to_nav_graph_restore_info_setup_question_select)

    fun actionNavGraphRestoreInfoSetupQuestionSetupToEmailSetup(): NavDirections
        = ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_setup_question_setup_to_email_setup)
  }
}
