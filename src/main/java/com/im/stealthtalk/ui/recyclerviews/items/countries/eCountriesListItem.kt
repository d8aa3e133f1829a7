/*
 * Holds the data for one country row; GetViewType always returns 0, so every row uses one layout.
 */
package com.im.stealthtalk.ui.recyclerviews.items.countries

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eCountriesListItem(
    val countryName: String,
    val countryCode: String,
    val countryISOCode: String
) : eRecyclerItem {
    override fun GetViewType(): Int {
        return 0
    }
}
