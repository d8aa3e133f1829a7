/*
 * Opens the authorization dialog from either a fragment or an activity, but only while the lobby
 * reports the app online; offline, it shows the error_auth_not_allowed_offline alarm instead. Both
 * overloads pass the two flags as bundle arguments and check one shared tag so a second dialog is
 * not stacked on the first.
 */
package com.im.stealthtalk.ui.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogAuthorization

object eUtilsAuthorization {
    /**
     * Evaluates to com.app.stealthtalk.dialog_auth and is the lookup key for the duplicate checks
     * in both overloads.
     */
    val DIALOG_TAG = "%s.%s".format( "com.app.stealthtalk", "dialog_auth" )

    /**
     * The dialog is attached to the fragment's child manager, so it follows that fragment's
     * lifecycle.
     */
    public  fun AuthorizationStartDialog(_fragment : Fragment, isAuthRequest : Boolean = false, isModalRequest : Boolean = true) {
        if( eCore.Get().LobbyControl().IsOnline() ) {
            eLog.DEBUG("eUtilsAuthorization", "[AuthorizationStartDialog] fragment start")
            // If the fragment has no activity, the block is skipped without logging or showing
            // anything.
            _fragment.activity?.run {
                if (!isFinishing) {
                    // Checks both the activity's manager and the fragment's child manager, so a
                    // dialog opened by either overload suppresses a new one here.
                    if (supportFragmentManager.findFragmentByTag(DIALOG_TAG) == null &&
                        _fragment.childFragmentManager.findFragmentByTag(DIALOG_TAG) == null) {
                        eAlertDialogAuthorization().apply {
                            // With the defaults, auth_request_only is false and auth_request_modal
                            // is true.
                            arguments = bundleOf(
                                "auth_request_only"  to isAuthRequest,
                                "auth_request_modal" to isModalRequest

                            )
                        }.show(_fragment.childFragmentManager, DIALOG_TAG)
                    }
                }
                else
                    eLog.DEBUG("eUtilsAuthorization", "[AuthorizationStartDialog] fragment start skip")
            }
        } else {
            // Offline path: neither overload creates a dialog.
            eCore.ShowAlarmTag( "error_auth_not_allowed_offline" )
        }
    }

    /**
     * Unlike the fragment overload, this checks only the activity's own manager, so a dialog held
     * by a fragment's child manager does not block this one.
     */
    public fun AuthorizationStartDialog(_activity : AppCompatActivity, isAuthRequest : Boolean = false, isModalRequest : Boolean = true) {
        if( eCore.Get().LobbyControl().IsOnline() ) {

                if (!_activity.isFinishing) {
                    eLog.DEBUG("eUtilsAuthorization", "[AuthorizationStartDialog] activity start")
                    if (_activity.supportFragmentManager.findFragmentByTag(DIALOG_TAG) == null) {
                        eAlertDialogAuthorization().apply {
                            arguments = bundleOf("auth_request_only" to isAuthRequest, "auth_request_modal" to isModalRequest)
                        }.show(_activity.supportFragmentManager, DIALOG_TAG)
                    } else
                        eLog.DEBUG("eUtilsAuthorization", "[AuthorizationStartDialog] activity start skip")
                }
        } else {
            eCore.ShowAlarmTag( "error_auth_not_allowed_offline" )
        }
    }

}
