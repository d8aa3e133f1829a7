package com.im.stealthtalk.ui.recyclerviews.items.share.file_sending

import android.net.Uri

import com.im.stealthtalk.api.controls.share.enums.eShareFileTransferStatus
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

/**
 * One file being shared to one recipient. id is the sending sub-operation's id; status holds the
 * localized status text and progress runs from 0 to 1.
 */
class eRecyclerItemShareFileSending(val uri: Uri, val id: Int) : eRecyclerItem
{
    var status: String? = eShareFileTransferStatus.S_PREPARING.Lcz()

    var progress: Float = 0.0f

    override fun GetViewType(): Int
    {
        return eShareFileSendingViewType.FILE_INFO.ordinal
    }

    companion object
}
