/*
 * Shows an introductory screen for the virtual phone number step and moves on to the billing
 * screen when the continue button is pressed. onViewCreated only looks up the button, and the
 * click handler is installed in onResume. After the first click the handler swaps itself for an
 * empty listener, so each visit navigates at most once, and the next onResume arms the button
 * again. OnLocalizationUpdated fills each text view and the button with strings that eFragment
 * looks up by key from eLocalizationControl.
 */
package com.im.stealthtalk.ui.fragments.account_create.virtual_phone_number

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentRegistrationVirtualPhoneNumberIntro : eFragment<Any, eViewModel>(null, eViewModel::class.java) {

    /**
     * Shared by onViewCreated, onResume and OnLocalizationUpdated, and it stays null if the layout
     * lacks the view, in which case those methods skip it.
     */
    private var continueButton: MaterialButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_virtual_phone_number_intro, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        this.continueButton =
            rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_continue)
    }

    override fun onResume() {
        super.onResume()

        if (this.continueButton != null) {
            // Installed here rather than in onViewCreated so that returning to this fragment
            // replaces the empty listener left by the previous click.
            this.continueButton!!.setOnClickListener { _: View? ->
                this@eFragmentRegistrationVirtualPhoneNumberIntro.findNavController()
                    .navigate(eFragmentRegistrationVirtualPhoneNumberIntroDirections.actionAccountCreateVirtualPhoneNumberIntroToBilling())
                // Ignore further clicks once navigation has started
                if (continueButton != null) {
                    continueButton!!.setOnClickListener({ _: View? -> })
                }
            }
        }
    }

    override fun OnLocalizationUpdated() {
        // view is null before onCreateView returns and after the view is destroyed; in that case
        // every lookup is skipped and only the button step below runs.
        val rootView = this.view
        if (rootView != null) {
            // Each text view is looked up on every call instead of being cached, and a missing id
            // leaves only that text unset.
            val title: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_title)
            if (title != null) {
                title.setText(eLocalizationControl.Get("registration_vpn_intro_title"))
            }

            val comment: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_comment)
            if (comment != null) {
                comment.setText(eLocalizationControl.Get("registration_vpn_intro_title_comment"))
            }

            val hiTitle: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_hyper_id_title)
            if (hiTitle != null) {
                hiTitle.setText(eLocalizationControl.Get("registration_vpn_intro_hyper_id_title"))
            }

            val hiComment: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_hyper_id_comment)
            if (hiComment != null) {
                hiComment.setText(eLocalizationControl.Get("registration_vpn_intro_hyper_id_comment"))
            }

            val e2eTitle: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_email_first_title)
            if (e2eTitle != null) {
                e2eTitle.setText(eLocalizationControl.Get("registration_vpn_intro_email_first_title"))
            }

            val e2eComment: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_email_first_comment)
            if (e2eComment != null) {
                e2eComment.setText(eLocalizationControl.Get("registration_vpn_intro_email_first_comment"))
            }

            val mpTitle: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_email_second_title)
            if (mpTitle != null) {
                mpTitle.setText(eLocalizationControl.Get("registration_vpn_intro_email_second_title"))
            }

            val mpComment: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_email_second_comment)
            if (mpComment != null) {
                mpComment.setText(eLocalizationControl.Get("registration_vpn_intro_email_second_comment"))
            }

            val vpnTitle: TextView? =
                rootView.findViewById(R.id.fragment_registration_virtual_phone_number_intro_vpn_title)
            if (vpnTitle != null) {
                vpnTitle.setText(eLocalizationControl.Get("registration_vpn_intro_vpn"))
            }
        }

        // Uses the cached reference, so this step runs even when view is null, as long as
        // onViewCreated has already set the button.
        if (this.continueButton != null) {
            this.continueButton!!.setText(eLocalizationControl.Get("registration_vpn_intro_continue"))
        }
    }



    companion object {
    }
}
