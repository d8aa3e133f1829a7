/*
 * Exposes one argument-free navigation action, from the question check step to the email check
 * step, as ActionOnlyNavDirections for a NavController to follow.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRestoreInfoUpdateCheckQuestionDirections private constructor() {
    companion object {
        fun actionNavGraphRestoreInfoUpdateCheckQuestionToCheckEmail(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_restore_info_update_check_question_to_check_email)
    }
}
