package com.im.stealthtalk.ui.recyclerviews.items.address_book

/**
 * Address book item of a partner record, as the partner and favorites lists and the share
 * recipients hold it.
 */
class eABPartnerRecyclerItem(
    id: Int,
    text: String
) : eABRecyclerItem(id, text)
