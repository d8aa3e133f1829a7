/*
 * Full-screen explanation shown inside the address book while contacts permission is missing. It
 * inflates a fixed layout and wires its button to the view model's permission request. All labels
 * come from localization tokens and are refreshed each time localization is updated.
 */
package com.im.stealthtalk.ui.fragments.ab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookContactsExplanation

/**
 * Null goes where the address-book fragments pass an action-listener class.
 */
class eFragmentAddressBookContactsExplanation :
    eFragment<Any, eViewModelAddressBookContactsExplanation>(
        null,
        eViewModelAddressBookContactsExplanation::class.java
    ) {
    override fun onCreateView(
        _inflater: LayoutInflater,
        _parent: ViewGroup?,
        _savedInstanceState: Bundle?
    ) = _inflater.inflate(
        R.layout.fragment_address_book_contacts_explanation,
        _parent,
        false
    )

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        _view.findViewById<Button>(R.id.fragment_address_book_contacts_explanation_button).setOnClickListener {
            // The button only triggers the request. Removing this fragment is done by the parent
            // address book once it observes the grant.
            GetViewModel().PermissionRequest()
        }
    }

    /**
     * Setting the texts here, and not in onViewCreated, lets every label follow a later language
     * change. `view?.let` skips the work when no view exists.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        view?.let {
            it.findViewById<TextView>(R.id.fragment_address_book_contacts_explanation_title).text =
                eLocalizationControl.Get("permission_contacts_explanation_caption")

            it.findViewById<TextView>(R.id.fragment_address_book_contacts_explanation_subtitle).text =
                eLocalizationControl.Get("permission_contacts_explanation_title")

            it.findViewById<TextView>(R.id.fragment_address_book_contacts_explanation_icon_contacts_text).text =
                eLocalizationControl.Get("permission_contacts_explanation_icon_one_text")

            it.findViewById<TextView>(R.id.fragment_address_book_contacts_explanation_icon_hashes_text).text =
                eLocalizationControl.Get("permission_contacts_explanation_icon_two_text")

            it.findViewById<TextView>(R.id.fragment_address_book_contacts_explanation_icon_st_phone_text).text =
                eLocalizationControl.Get("permission_contacts_explanation_icon_three_text")

            it.findViewById<TextView>(R.id.fragment_address_book_contacts_explanation_explanation).text =
                eLocalizationControl.Get("permission_contacts_explanation_explanation")

            it.findViewById<Button>(R.id.fragment_address_book_contacts_explanation_button).text =
                eLocalizationControl.Get("permission_contacts_explanation_grant_button")
        }
    }
}
