/*
 * Supplies argument-free navigation directions for the action leading from the authorization setup
 * screen to its confirmation screen, keyed by the action id.
 */
package com.im.stealthtalk.ui.fragments.authorization.refactoring

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentAuthorizationSetupDirections private constructor() {
  companion object {
    fun actionNavGraphAuthorizationSetupSetupToSetupConfirm(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_graph_authorization_setup_setup_to_setup_confirm)
  }
}
