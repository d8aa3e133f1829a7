/*
 * Provides the single navigation action from the question selection screen to the question setup
 * screen, built as a new action without arguments on each call.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoSetupQuestionSelectDirections private constructor() {
  companion object {
    fun actionNavGraphRestoreInfoSetupQuestionSelectToSetupQuestion(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_setup_question_select_to_setup_question)
  }
}
