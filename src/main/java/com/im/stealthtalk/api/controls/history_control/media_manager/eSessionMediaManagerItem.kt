/*
 * Holds one media entry of a session for a recycler list, with selection flags the list reads and
 * a cache path for the entry's preview image.
 */
package com.im.stealthtalk.api.controls.history_control.media_manager

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsEnvironment

import java.io.File

open class eSessionMediaManagerItem(val uidTRI: Int,
                                    val sdsId: Int,
                                    val itemUid: Int,
                                    val isSecure: Boolean,
                                    val isOutgoing: Boolean,
                                    val dtSent: Long,
                                    val fileSize: Long,
                                    var isVideo: Boolean = false): eRecyclerItem
{
    var isSelected: Boolean = false
        set(value)
        {
            // Once set, the animation flag stays true until cleared elsewhere; assigning the same
            // selection value again leaves it unchanged.
            isAnimationRequired = isAnimationRequired || field != value
            field = value
        }
    var isSelectionMode = false
    var isAnimationRequired = false

    // For example uidTRI 5 and itemUid 12 give the cache folder followed by
    // media_manager/5_12.jpg.
    val filePreviewPath = String.format("%s%s%s%s%d_%d.jpg",
                                        eUtilsEnvironment.PATH_FOLDER_CACHE,
                                        File.separator, "media_manager",
                                        File.separator, uidTRI,
                                        itemUid)

    override fun GetViewType(): Int = 0

    companion object
}
