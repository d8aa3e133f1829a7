/*
 * Fills the inherited personal-info form with the user name from its view model. After the base
 * setup it observes the name and then calls Init. Each update overwrites the field and the stored
 * original value, and turns the save button off.
 */
package com.im.stealthtalk.ui.fragments.settings.account

import android.os.Bundle
import android.view.View

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragmentAccountPersonalInfo
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsAccountProfile

class eFragmentSettingsAccountProfile : eFragmentAccountPersonalInfo<eViewModelFragmentSettingsAccountProfile>(eViewModelFragmentSettingsAccountProfile::class.java)
{
    companion object
    {
        private const val TAG = "eFragmentSettingsAccountProfile"
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so updates only reach this view while it
        // exists, and it is registered before Init is called.
        GetViewModel().let()
        {
            _vm ->
            _vm.ObserveUserName(viewLifecycleOwner) { OnUserNameUpdate(it) }
            _vm.Init()
        }
    }

    private fun OnUserNameUpdate(_userName: String?)
    {
        eLog.DEBUG(TAG, "[OnUserNameUpdate] $_userName")
        firstNameOriginal = _userName
        userNameEdit?.setText(_userName)
        if (null != _userName)
        {
            // Placing the cursor is posted so it runs after setText has been applied; for "Ann"
            // the selection goes to index 3, the end of the text.
            userNameEdit?.post()
            {
                userNameEdit?.setSelection(_userName.length)
            }
        }
        // A value that has just arrived from the view model counts as unchanged, so saving starts
        // disabled.
        SaveButtonEnabled(false)
    }
}
