/*
 * A row for a file being sent. On every bind it reads the file's name and size from the item's uri
 * and shows the item's status text and progress. The holder sets no click listener.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.file_sending

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.utils.eUtilsFile

/**
 * Row of a file being shared: name and size read from its uri, status text and progress.
 */
class eViewHolderShareFileSending(_itemView: View) : eViewHolder<eRecyclerItemShareFileSending, Any>(_itemView)
{
    private val nameView: TextView? = itemView.findViewById(R.id.list_share_sending_file_info_name)
    private val sizeView: TextView? = itemView.findViewById(R.id.list_share_sending_file_info_size)
    private val statusView: TextView? = itemView.findViewById(R.id.list_share_sending_file_info_status)
    private val progressBar: ProgressBar? = itemView.findViewById(R.id.list_share_sending_file_info_progress_bar)

    override fun Bind(_item: eRecyclerItemShareFileSending)
    {
        super.Bind(_item)
        // When no info can be read for the uri, the name is cleared and the size is formatted from
        // 0.
        val fileInfo = eUtilsFile.FileDisplayInfoByUri(_item.uri)
        nameView?.text = fileInfo?.fileName
        sizeView?.text = eUtilsFile.FormatSize(fileInfo?.fileSize ?: 0)
        statusView?.text = _item.status
        // Progress is a fraction, the bar counts to 100.
        progressBar?.max = 100
        // The fraction becomes a whole percent, truncated, e.g. 0.456 gives 45.
        progressBar?.progress = (_item.progress * 100).toInt()
    }

    companion object
}
