/*
 * Extends the generic authorization check screen with a tappable restore text anchored to the
 * bottom of the layout. In onCreateView the existing confirm button is rechained so its bottom
 * meets the text's top in a packed chain biased downward, keeping both at the bottom. Tapping the
 * text disables it and both confirm controls, then asks the view model to check restore info. The
 * label is set on localization updates, and two overrides supply the keys for the button and
 * title.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.authorization.refactoring.generic.eFragmentAuthorizationCheckGeneric
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupRestoreAuthorizationCheck

class eFragmentBackupRestoreAuthorizationCheck : eFragmentAuthorizationCheckGeneric<eViewModelBackupRestoreAuthorizationCheck>(eViewModelBackupRestoreAuthorizationCheck::class.java) {

    companion object {

    }

    private var restoreView : TextView? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
        // A root that is not a ViewGroup makes this cast throw; a null root skips every addition
        // and is returned as is.
        val rootView = super.onCreateView(_inflater, _container, _savedInstanceState) as ViewGroup?

        when {
            rootView == null -> { }
            else -> {
                eLog.DEBUG("eFragmentBackupRestoreAuthorizationCheck", "[onCreateView]")

                val textLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                textLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                textLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                textLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                textLayoutParams.marginStart = resources.getDimension(R.dimen.margin_default_four).toInt()
                textLayoutParams.marginEnd = resources.getDimension(R.dimen.margin_default_four).toInt()
                textLayoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()

                // CHAIN CONFIRM BUTTON ABOVE RESTORE TEXT
                val editButton = rootView.findViewById<View>(R.id.fragment_authorization_setup_confirm_next)
                val confirmButtonLayoutParams = editButton.layoutParams
                when (confirmButtonLayoutParams == null) {
                    true -> { }
                    false -> {
                        when {
                            confirmButtonLayoutParams is ConstraintLayout.LayoutParams -> {
                                confirmButtonLayoutParams.bottomToTop = R.id.fragment_registration_auth_check_forgot
                                confirmButtonLayoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                                confirmButtonLayoutParams.verticalBias = 1.0f
                            }
                            else -> { }
                        }
                    }
                }

                // CREATE TEXT VIEW
                restoreView = TextView(requireContext())
                eLog.DEBUG("eFragmentBackupRestoreAuthorizationCheck", "[onCreateView] text init")
                restoreView?.id = R.id.fragment_registration_auth_check_forgot
                restoreView?.layoutParams = textLayoutParams
                restoreView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                // Disabling before the request keeps further taps on the text and confirm controls
                // from doing anything.
                restoreView?.setOnClickListener {
                    eLog.DEBUG("eFragmentBackupRestoreAuthorizationCheck", "[onCreateView] text click")
                    Enabled(false)
                    GetViewModel().RestoreInfoCheck()
                }

                // ADD VIEW
                rootView.addView(restoreView)
            }
        }

        // Fragment.view is still null inside onCreateView, so this call only reaches restoreView.
        Enabled(true)

        return rootView
    }

    /**
     * Toggles the restore text and the base's confirm-next and confirm-edit views; the id lookups
     * go through view, so they find nothing until the fragment's view is set.
     */
    private fun Enabled(_enabled : Boolean) {
        restoreView?.isEnabled = _enabled
        this.view?.findViewById<View>(R.id.fragment_authorization_setup_confirm_next)?.isEnabled = _enabled
        this.view?.findViewById<View>(R.id.fragment_authorization_setup_confirm_edit)?.isEnabled = _enabled
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        restoreView?.text = eLocalizationControl.Get("registration_auth_forgot")
    }

    /**
     * Localization key for the generic screen's button label.
     */
    override fun ButtonLozToken(): String {
        return "authorization_registration_check_button"
    }

    override fun TitleLozToken(): String {
        return "authorization_registration_check_title"
    }
}
