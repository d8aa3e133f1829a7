/*
 * Favorites address book that differs from its parent only by building the attach-style list.
 */
package com.im.stealthtalk.ui.fragments.ab

import com.im.stealthtalk.ui.recyclerviews.eABAttachRecyclerView
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView

class eFragmentAddressBookAttachFavorites : eFragmentAddressBookFavorites() {
    override fun AddressBookList(): eABRecyclerView = eABAttachRecyclerView(requireContext())
}
