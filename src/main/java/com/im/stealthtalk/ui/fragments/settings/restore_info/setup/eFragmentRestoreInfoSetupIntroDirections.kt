/*
 * Provides the navigation action from the recovery-info setup intro screen to the question setup
 * screen.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoSetupIntroDirections private constructor() {
  companion object {
    fun navGraphRestoreInfoSetupIntroToQuestionSetup(): NavDirections =
        ActionOnlyNavDirections(R.id.nav_graph_restore_info_setup_intro_to_question_setup)
  }
}
