/*
 * Address book for one group's members. The host supplies the group id through the extended
 * listener interface, and the id is passed to the view model before the base setup runs.
 */
package com.im.stealthtalk.ui.fragments.ab

import com.im.stealthtalk.ui.recyclerviews.eABMainRecyclerView
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import android.os.Bundle
import android.view.View
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookMembership

class eFragmentAddressBookMembership :
    eFragmentAddressBook<eFragmentAddressBookMembership.eActionListener, eViewModelAddressBookMembership>(
        eFragmentAddressBookMembership.eActionListener::class.java,
        eViewModelAddressBookMembership::class.java
    ) {
    /**
     * A host fragment or activity must implement this interface so that GetGroupId has a value to
     * return.
     */
    interface eActionListener : eFragmentAddressBook.eActionListener {
        fun GetGroupId(): Long
    }

    /**
     * No tab icon and an empty token, so this screen has no icon and no named empty-state text.
     */
    override fun MainTabIconResourceId() = 0

    override fun EmptyViewDefaultLczToken() = ""

    override fun AddressBookList(): eABRecyclerView = eABMainRecyclerView(requireContext())

    // The base class starts the view model at the end of onViewCreated, so the group is set first.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        GetViewModel().GroupIdSet(GetActionListener().GetGroupId())
        super.onViewCreated(view, savedInstanceState)
    }
}
