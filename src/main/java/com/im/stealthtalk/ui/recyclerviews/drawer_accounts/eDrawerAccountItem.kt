/*
 * Carries the data one drawer account row shows: identifier, phone number, name, avatar and
 * default flag.
 */
package com.im.stealthtalk.ui.recyclerviews.drawer_accounts

import android.graphics.Bitmap
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

open class eDrawerAccountItem(
    val guid: String,
    val phoneNumber: String?,
    var name: String?,
    var avatar: Bitmap?,
    var isDefault: Boolean
) : eRecyclerItem {

    override fun GetViewType(): Int
    {
        // Type 0 is the value the drawer list's holder creator maps to the regular account row.
        return 0;
    }

    companion object
    {

    }
}
