/*
 * A non-cancelable account chooser dialog that lists every stored account and either switches to
 * or creates an account. onCreateDialog first creates the builder and then calls Init, which fills
 * the title, body and negative button on that builder, before the dialog is built and its window
 * flags are set. The body is a drawer-accounts list built from the accounts control. Accounts
 * without a phone number become an "add" entry, and picking that entry creates a new account
 * instead of switching. The negative button opens the authorization dialog rather than only
 * closing.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItem
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItemAdd
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eRecyclerViewDrawerAccounts
import com.im.stealthtalk.ui.utils.eUtilsAuthorization

class eAlertDialogAccountChoose: eAlertDialogBase(R.id.alert_dialog_account_choose)
{
    /**************************************************************************
     * Callbacks
     **************************************************************************/

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {

        // NegativeButtonEnable writes to dialogBuilder, so the builder must be assigned before
        // Init runs.
        dialogBuilder = AlertDialog.Builder(requireContext(), R.style.AppTheme_AlertDialog)

        Init()

        val dialog = dialogBuilder.create()
        // A tap outside does not dismiss; together with setCancelable(false) in Init, back presses
        // are ignored as well.
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_PROGRESS)
        val window = dialog.window

        // Show over the lock screen and wake the device
        window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        return dialog
    }

    /**************************************************************************
     * Dialog methods
     **************************************************************************/

    override fun Init()
    {
        eLog.DEBUG(TAG, "[Init]")

        setCancelable(false)

        // Dialog title
        Title(eLocalizationControl.Get("accounts_choose_account"))

        // Dialog body content
        DialogBody(ContentViewCreate())

        // Content options
        NegativeButtonEnable("password_authorize_title")
    }

    /**
     * Overrides the base button so that pressing it starts authorization; the token is resolved to
     * display text through localization.
     */
    override fun NegativeButtonEnable(_buttonTextToken: String)
    {
        dialogBuilder.setNegativeButton(eLocalizationControl.Get(_buttonTextToken)) {

            dialog: DialogInterface, id: Int ->

            if (activity != null)
                eUtilsAuthorization.AuthorizationStartDialog(activity as eActivity<*>)
        }
    }

    /**
     * Show content for drawer accounts component.
     */
    private fun ContentViewCreate() : View {

        eLog.DEBUG(TAG, "[ContentViewCreate] ")

        val inflater = LayoutInflater.from(requireActivity())
        // Inflated without a parent, so the view is only attached when it is handed to DialogBody.
        val accountView = inflater.inflate(R.layout.alert_dialog_account_choose, null)

        @Suppress("CAST_NEVER_SUCCEEDS")
        val rootLayout =  accountView as ConstraintLayout
        val drawerAccountsList =
            rootLayout.findViewById<eRecyclerViewDrawerAccounts>(R.id.alert_dialog_account_choose_list)

        // Add accounts and setup item addition control
        drawerAccountsList?.let {

            // The account list is read once, when the dialog is built, and is not refreshed
            // afterwards.
            val rawAccountItems = eCore.Get().AccountsCtrl().Accounts()
            val drawerAccountsArray = ArrayList<eDrawerAccountItem>()

            for (rawAccountItem in rawAccountItems) {

                // Each account with a null phone number adds one "add" entry. For example,
                // accounts [A with phone, B without] give [A, add].
                if (rawAccountItem.phoneNumber == null)
                    drawerAccountsArray.add(eDrawerAccountItemAdd())
                else
                    drawerAccountsArray.add(eDrawerAccountItem(rawAccountItem.guid, rawAccountItem.phoneNumber!!,
                        rawAccountItem.FullName(), rawAccountItem.avatar, rawAccountItem.isDefault))
            }

            // Items are set before the selection listener is registered.
            it.ItemsSet(drawerAccountsArray)

            it.SetAccountSelectedListener(object : eRecyclerViewDrawerAccounts.eDrawerAccountSelected
            {
                override fun OnAccountSelected(_account: eDrawerAccountItem) {

                    eLog.DEBUG(TAG, "[OnAccountSelected] pn/${_account.phoneNumber}")

                    // The subclass check must come first, because an "add" entry is also an
                    // eDrawerAccountItem and would otherwise be treated as a switch to its guid.
                    if (_account is eDrawerAccountItemAdd) {
                        eCore.Get().AccountsCtrl().CreateNewAccount()
                    }
                    else {
                        eCore.Get().AccountsCtrl().SwitchAccount(_account.guid)
                    }
                }
            })
        }

        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**************************************************************************
     * Static control methods
     **************************************************************************/

    companion object {

        /**
         * Tag for the debug log lines in this dialog.
         */
        private const val TAG = "eAlertDialogAccountChoose"
    }
}
