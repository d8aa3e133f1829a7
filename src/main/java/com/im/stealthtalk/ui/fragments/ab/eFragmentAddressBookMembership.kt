package com.im.stealthtalk.ui.fragments.ab

import com.im.stealthtalk.ui.recyclerviews.eABMainRecyclerView
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookPartners

class eFragmentAddressBookMembership :
    eFragmentAddressBook<eFragmentAddressBookMembership.eActionListener, eViewModelAddressBookPartners>(
        eFragmentAddressBookMembership.eActionListener::class.java,
        eViewModelAddressBookPartners::class.java
    ) {
    /**
     * Hosts of this fragment must also supply the group id. The class is passed to the base
     * constructor.
     */
    interface eActionListener : eFragmentAddressBook.eActionListener {
        fun GetGroupId(): Long
    }

    /**
     * Returns 0, so there is no tab icon resource.
     */
    override fun MainTabIconResourceId() = 0

    override fun EmptyViewDefaultLczToken() = ""

    override fun AddressBookList(): eABRecyclerView = eABMainRecyclerView(requireContext())
}
