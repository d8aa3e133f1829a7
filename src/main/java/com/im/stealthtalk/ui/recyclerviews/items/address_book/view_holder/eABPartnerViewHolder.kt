/*
 * Base class for partner rows, opened for subclasses such as the main-list holder. It adds a
 * status line built from the record's verification type and authorization flag. It also forwards
 * long clicks to the action listener. Subclasses call `super.BindRecord` first, so this status is
 * set before their own changes.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.utils.eUtilsContact

open class eABPartnerViewHolder
    (_itemView: View, _actionListener: eHolderActionListener) :
        eABViewHolder<eHolderActionListener>(_itemView, _actionListener) {

    private val statusView: TextView

    init {
        statusView = itemView.findViewById(R.id.ab_record_status)
        // The listener's return value decides whether the long click is consumed. With no valid
        // position the handler returns false, and the system treats the event as not handled.
        itemView.setOnLongClickListener {
            val Position = absoluteAdapterPosition
            if (Position != RecyclerView.NO_POSITION) {
                return@setOnLongClickListener GetActionListener().OnHolderLongClick(Position)
            }
            false
        }
    }

    override fun BindRecord(_record: eABRecord) {
        super.BindRecord(_record)
        // The status text comes from `eUtilsContact.StateToString`, given the record's
        // verification type and whether it is authorized.
        val Details = SpannableStringBuilder(
                eUtilsContact.StateToString(_record.VerificationType(), _record.IsAuthorized())
        )
        statusView.text = Details
    }
}
