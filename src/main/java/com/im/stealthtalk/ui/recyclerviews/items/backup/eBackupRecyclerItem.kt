/*
 * Holds one backup file's timestamp, path, size and name for a single-view-type backup list.
 */
package com.im.stealthtalk.ui.recyclerviews.items.backup

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eBackupRecyclerItem(val timestamp: Long, val filePath: String, val fileSize: Long, val fileName: String) :
    eRecyclerItem {

    override fun GetViewType(): Int {
        return 0
    }
}
