/*
 * Shows a backup entry as a row with a full timestamp and a size-and-name line, and reports long
 * presses to the listener by binding-adapter position.
 */
package com.im.stealthtalk.ui.recyclerviews.items.backup

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderLongClickActionListener
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsFile

class eBackupViewHolder(_itemView: View, _actionListener: eHolderLongClickActionListener) :
    eViewHolder<eBackupRecyclerItem, eHolderLongClickActionListener>(_itemView, _actionListener) {
    // Variables
    private val timestampView: TextView?
    private val commentView: TextView?

    override fun Bind(_item: eBackupRecyclerItem) {
        // Both views are nullable, so a layout lacking either id leaves that line unset rather
        // than failing. The second line reads as the formatted size, an asterisk, then the file
        // name.
        super.Bind(_item)

        // Timestamp
        if (timestampView != null) timestampView.setText(eTimestamp.TimestampFormattedFull(_item.timestamp))

        // Comment
        if (commentView != null) commentView.setText(java.lang.String.format("%s * %s", eUtilsFile.FormatSize(_item.fileSize), _item.fileName))
    }

    companion object {}

    init {
        // Get views
        timestampView = _itemView.findViewById(R.id.list_backup_item_timestamp)
        commentView = _itemView.findViewById(R.id.list_backup_item_comment)

        // Callback
        itemView.setOnLongClickListener(View.OnLongClickListener {  // Check
            if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                // Callback
                return@OnLongClickListener GetActionListener()!!.OnHolderLongClick(getBindingAdapterPosition())
            }
            // Without a valid position the long press is not consumed, so the system may treat it
            // as unhandled.
            return@OnLongClickListener false
        })
    }
}
