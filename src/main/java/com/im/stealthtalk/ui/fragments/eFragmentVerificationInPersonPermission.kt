/*
 * Shows the permission explanation screen for in-person verification. onCreateView binds the four
 * views, onViewCreated wires the proceed button, and OnLocalizationUpdated fills every view with
 * localized text, with the location and Bluetooth titles in bold. Pressing proceed calls the view
 * model's Proceed and then closes the hosting activity.
 */
package com.im.stealthtalk.ui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.view_models.verification.verification_in_person.eViewModelFragmentVerificationInPersonPermission

class eFragmentVerificationInPersonPermission:
    eFragment<Any, eViewModelFragmentVerificationInPersonPermission>(
    null,
    eViewModelFragmentVerificationInPersonPermission::class.java
)
{
    /**
     * These are bound in onCreateView and are lateinit, so OnLocalizationUpdated touching them
     * before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var descriptionView: TextView
    private lateinit var locationDescriptionView: TextView
    private lateinit var bluetoothDescriptionView: TextView
    private lateinit var proceedButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val root = inflater.inflate(
            R.layout.fragment_verification_in_person_permission,
            container, false
        )
        descriptionView = root.findViewById(R.id.fragment_verification_in_person_permission_request)
        locationDescriptionView =
            root.findViewById(R.id.fragment_verification_in_person_permission_location)
        bluetoothDescriptionView =
            root.findViewById(R.id.fragment_verification_in_person_permission_bluetooth)
        proceedButton = root.findViewById(R.id.fragment_verification_in_person_permission_proceed)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Proceed is called first, then the hosting activity is finished. If the fragment is no
        // longer attached, activity is null, so only Proceed runs.
        proceedButton.setOnClickListener {
            GetViewModel().Proceed()
            activity?.finish()
        }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        descriptionView.text = eLocalizationControl.Get("verification_in_person_permission_title")
        val locationDescriptionTitle =
            eLocalizationControl.Get("verification_in_person_permission_location_title")
        // The title and description are joined by one space. For example, title "Location" (8
        // chars) and description "Used nearby" give "Location Used nearby". The bold span below
        // then covers indices 0 to 8, so only the title is bold and the separating space is not.
        val locationDescriptionText = String.format(
            "%s %s",
            locationDescriptionTitle,
            eLocalizationControl.Get("verification_in_person_permission_location_description")
        )
        val locationDescriptionBuilder = SpannableStringBuilder(locationDescriptionText)
        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start of the title would take the
        // bold style, while text appended at its end would not.
        locationDescriptionBuilder.setSpan(
            StyleSpan(Typeface.BOLD), 0,
            locationDescriptionTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        locationDescriptionView.text = locationDescriptionBuilder
        val bluetoothDescriptionTitle =
            eLocalizationControl.Get("verification_in_person_permission_bluetooth_title")
        val bluetoothDescriptionText = String.format(
            "%s %s",
            bluetoothDescriptionTitle,
            eLocalizationControl.Get("verification_in_person_permission_bluetooth_description")
        )
        val bluetoothDescriptionBuilder = SpannableStringBuilder(bluetoothDescriptionText)
        // This follows the location paragraph. The span end is the Bluetooth title's own length,
        // so it stays correct whatever length the localized title has.
        bluetoothDescriptionBuilder.setSpan(
            StyleSpan(Typeface.BOLD), 0,
            bluetoothDescriptionTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        bluetoothDescriptionView.text = bluetoothDescriptionBuilder
        proceedButton.text = eLocalizationControl.Get("verification_in_person_permission_proceed")
    }
}
