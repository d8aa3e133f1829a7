/*
 * Shows the registration-complete message with a continue button that leaves registration.
 * onCreateView inflates the layout and keeps its three text views, and OnLocalizationUpdated fills
 * their wording later. A click starts the main screen and opens restore-info setup when the view
 * model reports no restore info. It then finishes the hosting activity.
 */
package com.im.stealthtalk.ui.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.aMainActivity
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoSetup
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationComplete

class eFragmentRegistrationComplete :
	eFragment<Any, eViewModelRegistrationComplete>(null, eViewModelRegistrationComplete::class.java)
{
	private var titleView : TextView? = null
	private var commentView : TextView? = null
	private var continueButton : TextView? = null
	
	override fun onCreateView(_inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		this.setHasOptionsMenu(false)
		return _inflater.inflate(R.layout.fragment_registration_complete, container, false).also {
			
			titleView = it.findViewById<TextView>(R.id.fragment_registration_complete_title)
			commentView = it.findViewById<TextView>(R.id.fragment_registration_complete_explanation)
			// If the button id is missing, no listener is set and continueButton stays null.
			continueButton = it.findViewById<TextView>(R.id.fragment_registration_complete_button)?.also { clickView ->
			
				clickView.setOnClickListener {
					
					aMainActivity.Start(this.requireActivity())
					
					// Started after the main screen, and only when no restore info exists yet.
					if (!GetViewModel().IsRestoreInfoAvailable())
						aRestoreInfoSetup.Start(this.requireActivity(), false)
					
					// Closes the registration activity so back does not return here.
					this.requireActivity().finish()
				}
			}
		}
	}
	
	override fun OnLocalizationUpdated()
	{
		super.OnLocalizationUpdated()
		
		titleView?.text = eLocalizationControl.Get("registration_complete_title")
		commentView?.text = eLocalizationControl.Get("registration_complete_comment")
		continueButton?.text = eLocalizationControl.Get("registration_complete_button")
	}
}
