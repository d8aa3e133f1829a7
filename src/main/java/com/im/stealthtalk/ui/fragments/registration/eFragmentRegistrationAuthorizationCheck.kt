/*
 * Adds a restore text under the next button of the shared authorization-check screen, for
 * registration. onCreateView takes the base layout and chains the next button above a new bottom
 * TextView. Clicking that text locks the controls and calls RestoreInfoCheck on the view model.
 * The text gets its wording only from OnLocalizationUpdated, and the token methods supply the base
 * class's keys.
 */
package com.im.stealthtalk.ui.fragments.registration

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
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationAuthorizationCheck

class eFragmentRegistrationAuthorizationCheck :
	eFragmentAuthorizationCheckGeneric<eViewModelRegistrationAuthorizationCheck>(eViewModelRegistrationAuthorizationCheck::class.java)
{
	private var _forgot : TextView? = null
	
	override fun onCreateView( _inflater: LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle? ) : View?
	{
		// Everything below runs only when the base class returned a layout; a null result is
		// passed straight back.
		val group = super.onCreateView(_inflater, container, savedInstanceState) as ViewGroup?
		group?.also { layout ->
			
			eLog.DEBUG("eFragmentRegistrationAuthorizationCheck", "[onCreateView]")
			
			// Pins the text to the bottom centre of the parent, with equal side margins and a
			// bottom margin read from dimension resources.
			val forgetLayoutParams = ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.WRAP_CONTENT,
				ConstraintLayout.LayoutParams.WRAP_CONTENT)
			forgetLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
			forgetLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
			forgetLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
			forgetLayoutParams.marginStart = resources.getDimension(R.dimen.margin_default_four).toInt()
			forgetLayoutParams.marginEnd = resources.getDimension(R.dimen.margin_default_four).toInt()
			forgetLayoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()
			
			// Chain the "next" button above the restore text, packed at the bottom
			(layout.findViewById<View>(R.id.fragment_authorization_setup_confirm_next).layoutParams as? ConstraintLayout.LayoutParams)?.also {
				
				// This id is the one given to the new text below, so the constraint resolves once
				// that view is added to the layout.
				it.bottomToTop = R.id.fragment_registration_auth_check_forgot
				it.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
				// Bias 1.0 pushes the packed button and text to the bottom instead of centring
				// them.
				it.verticalBias = 1.0f
			}
			
			_forgot = TextView(this.requireContext()).apply {
				
				eLog.DEBUG("eFragmentRegistrationAuthorizationCheck", "[onCreateView] text init")
				id = R.id.fragment_registration_auth_check_forgot
				layoutParams = forgetLayoutParams
				setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F)
				setOnClickListener {
					
					eLog.DEBUG("eFragmentRegistrationAuthorizationCheck", "[onCreateView] text click")
					
					// Locks the text, next button and edit field so a second request can't start;
					// only onCreateView sets them enabled again.
					Enabled(false)
					GetViewModel().RestoreInfoCheck()
				}
			}
			layout.addView(_forgot)
		}
		
		// The fragment's view is not set yet during onCreateView, so this call reaches only the
		// new text, not the base class's controls.
		this.Enabled(true)
		return group
	}
	
	private fun Enabled(enable : Boolean)
	{
		_forgot?.also { it.isEnabled = enable }
		view?.also {
			
			(it.findViewById<View>(R.id.fragment_authorization_setup_confirm_next))?.also { clickView -> clickView.isEnabled = enable }
			(it.findViewById<View>(R.id.fragment_authorization_setup_confirm_edit))?.also { clickView -> clickView.isEnabled = enable }
		}
	}
	
	override fun OnLocalizationUpdated() {
		
		super.OnLocalizationUpdated()
		// The text stays empty until this runs, since onCreateView never sets it.
		_forgot?.also { it.text = eLocalizationControl.Get("registration_auth_forgot") }
	}
	
	override fun ButtonLozToken() : String
	{
		return "authorization_registration_check_button"
	}
	
	override fun TitleLozToken() : String
	{
		return "authorization_registration_check_title"
	}
	
	companion object
	{
	}
}
