/*
 * Fills the header row of the file-sending list. The title view is looked up once when the holder
 * is built, and each bind replaces its text.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.file_sending

import android.view.View
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder

class eViewHolderShareFileRecipient(_itemView: View) : eViewHolder<eRecyclerItemShareFileRecipient, Any>(_itemView) {
    private val titleView = itemView.findViewById<TextView?>(R.id.list_share_sending_file_header_title)

    override fun Bind(_item: eRecyclerItemShareFileRecipient) {
        super.Bind(_item)

        // The localized string acts as the format pattern and the recipient fills its placeholder;
        // the safe call skips the update when the layout has no title view.
        titleView?.text = String.format(eLocalizationControl.Get("share_file_sending_to_title"), _item.recipient)
    }

    companion object
}
