/*
 * List row for the file-sending screen that carries the recipient text and always reports the
 * HEADER view type.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.file_sending

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eRecyclerItemShareFileRecipient(val recipient: String) : eRecyclerItem {
    override fun GetViewType(): Int {
        return eShareFileSendingViewType.HEADER.ordinal
    }

    companion object
}
