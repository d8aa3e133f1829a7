/*
 * Supplies argument-free navigation directions, keyed by the action id, for moving from the
 * forgot-passcode setup screen to its passcode confirmation screen.
 */
package com.im.stealthtalk.ui.fragments.authorization.refactoring

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentAuthorizationForgotSetupDirections private constructor() {
  companion object {
    fun actionNavGraphAuthorizationForgotPasscodeSetupToPasscodeSetupConfirm():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_graph_authorization_forgot_passcode_setup_to_passcode_setup_confirm)
  }
}
