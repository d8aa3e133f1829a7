/*
 * List item for a shared file's name and size, which always reports view type 0.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.share_preview

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eRecyclerItemShareFile(val fileName: String, val fileSize: Long) : eRecyclerItem {
    override fun GetViewType(): Int {
        return 0
    }

    companion object
}
