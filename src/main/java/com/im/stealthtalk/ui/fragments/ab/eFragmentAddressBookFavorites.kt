/*
 * Favorites tab of the address book, built from an icon, an empty-state localization token and a
 * main-style list. It is open so the attach variant can swap the list type.
 */
package com.im.stealthtalk.ui.fragments.ab

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recyclerviews.eABMainRecyclerView
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookFavorites

open class eFragmentAddressBookFavorites :
    eFragmentAddressBook<eFragmentAddressBook.eActionListener, eViewModelAddressBookFavorites>(
        eFragmentAddressBook.eActionListener::class.java,
        eViewModelAddressBookFavorites::class.java
    ) {
    override fun MainTabIconResourceId() = R.drawable.main_tab_im
    /**
     * Localization token for the empty-state text.
     */
    override fun EmptyViewDefaultLczToken() = "contacts_favorites_empty"

    override fun AddressBookList(): eABRecyclerView = eABMainRecyclerView(requireContext())
}
