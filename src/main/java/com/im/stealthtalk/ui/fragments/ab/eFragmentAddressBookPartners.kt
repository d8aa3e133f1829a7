/*
 * Partners tab of the address book, built from an icon, an empty-state token and a main-style
 * list. It is open so the attach variant can replace the list.
 */
package com.im.stealthtalk.ui.fragments.ab

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.eABMainRecyclerView
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABEmptyRecyclerItem
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookPartners

open class eFragmentAddressBookPartners :
    eFragmentAddressBook<eFragmentAddressBook.eActionListener, eViewModelAddressBookPartners>(
        eFragmentAddressBook.eActionListener::class.java,
        eViewModelAddressBookPartners::class.java
    ) {
    override fun MainTabIconResourceId() = R.drawable.main_tab_contacts
    override fun EmptyViewDefaultLczToken() = "contacts_im_empty"

    /**
     * Every list built here gets one eABEmptyRecyclerItem in its footer adapter. The attach
     * subclass overrides this method, so its list has no such footer.
     */
    override fun AddressBookList(): eABRecyclerView = eABMainRecyclerView(requireContext()).also {
        it.FooterAdapter().ItemAdd(eABEmptyRecyclerItem())
    }
}
