/*
 * Shows the full address book, but only once contacts permission is granted. If permission is
 * missing when the view is created, it hides the empty-view text, puts an explanation child
 * fragment into the empty-view container under a fixed tag, and hides the list. It then watches
 * the view model's permission-granted signal. On a grant it shows the text again, removes the
 * tagged explanation and re-runs the visibility check. That check hands off to the base class only
 * when permission is granted.
 */
package com.im.stealthtalk.ui.fragments.ab

import android.os.Bundle
import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recyclerviews.eABMainRecyclerView
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookAll

class eFragmentAddressBookAll :
    eFragmentAddressBook<eFragmentAddressBook.eActionListener, eViewModelAddressBookAll>(
        eFragmentAddressBook.eActionListener::class.java,
        eViewModelAddressBookAll::class.java
    ) {
    companion object {}

    /**
     * Returns 0 rather than a drawable id, unlike the favorites and partners tabs.
     */
    override fun MainTabIconResourceId(): Int {
        return 0
    }

    override fun EmptyViewDefaultLczToken() = "empty"

    override fun AddressBookList(): eABRecyclerView = eABMainRecyclerView(requireContext())

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)

        if (ePermission.CONTACTS.IsGranted()) {
            // all good
        } else {
            eLog.DEBUG("eFragmentAddressBookAll", "[onViewCreated] show contacts explanation")

            val emptyViewTextView = _view.findViewById<View>(R.id.list_empty_view_text)
            emptyViewTextView?.let { it.visibility = View.GONE }

            // show explanation page
            val fragment = (
                    childFragmentManager.findFragmentByTag("stealthtalk.fragment.contacts_explanation")
                        ?: eFragmentAddressBookContactsExplanation()
                    )

            // Reusing a fragment already found under the tag, such as one the child manager
            // restored, keeps a single explanation in the container, because replace is used
            // instead of add.
            childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.list_empty_view_layout,
                    fragment,
                    "stealthtalk.fragment.contacts_explanation"
                )
                .commit()

            // Permission is missing on this path, so this call ends in ListHide.
            UpdateAddressBookVisibility()
        }

        // The observer is registered on both paths and is bound to the view lifecycle, so it stops
        // when the view is destroyed and still sees a grant that arrives later.
        GetViewModel().ObservePermissionContactsGranted(viewLifecycleOwner) { OnContactsPermissionGranted(it) }
    }

    private fun OnContactsPermissionGranted(_isGranted: Boolean) {
        eLog.DEBUG("eFragmentAddressBookAll", "[OnContactsPermissionGranted] _isGranted/${_isGranted}")

        if (_isGranted) {
            // `view?` makes this a no-op if the fragment currently has no view.
            val emptyViewTextView = view?.findViewById<View>(R.id.list_empty_view_text)
            emptyViewTextView?.let { it.visibility = View.VISIBLE }

            // remove explanation
            val fragment = childFragmentManager.findFragmentByTag("stealthtalk.fragment.contacts_explanation")
            // The explanation exists only if it was added in onViewCreated, so the null case is
            // expected.
            if (fragment != null) {
                eLog.DEBUG("eFragmentAddressBookAll", "[OnContactsPermissionGranted] fragment found - remove it")

                childFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commit()
            }
        }

        // Runs for both true and false. The outcome depends on the live permission state, not on
        // `_isGranted`.
        UpdateAddressBookVisibility()
    }

    override fun UpdateAddressBookVisibility() {
        eLog.DEBUG("eFragmentAddressBookAll", "[UpdateAddressBookVisibility]")

        // Permission is read again on every call rather than cached.
        if (ePermission.CONTACTS.IsGranted()) {
            eLog.DEBUG("eFragmentAddressBookAll", "[UpdateAddressBookVisibility] call super")
            super.UpdateAddressBookVisibility()
        } else {
            eLog.DEBUG("eFragmentAddressBookAll", "[UpdateAddressBookVisibility] hide list")
            ListHide()
        }
    }
}
