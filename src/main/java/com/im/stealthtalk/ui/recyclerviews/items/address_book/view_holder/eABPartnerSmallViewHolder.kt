/*
 * Binds a compact partner row that shows only an avatar and a full name. A click reports the
 * holder's adapter position to the click listener. Each bind looks up the item's uid in the
 * address book again, so the row shows the current name and photo, or blanks when the entry is
 * gone.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem

class eABPartnerSmallViewHolder
    (
        _itemView: View,
        _actionListener: eHolderClickActionListener
) : eViewHolder<eABPartnerRecyclerItem, eHolderClickActionListener>(_itemView, _actionListener) {
    private val contactView: eContactView
    private val nameView: TextView

    init {
        // `absoluteAdapterPosition` is `NO_POSITION` while the item is being removed or the layout
        // is pending. Such clicks are dropped, so the listener never gets an invalid index.
        itemView.setOnClickListener {
            val Position = absoluteAdapterPosition
            if (Position != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(Position)
            }
        }
        contactView = itemView.findViewById(R.id.ab_record_photo)
        nameView = itemView.findViewById(R.id.ab_record_name)
    }

    // Each call either fills both views from the record or resets both views. This keeps a
    // recycled row from showing an earlier contact.
    override fun Bind(_owner: eABPartnerRecyclerItem) {
        // If the uid is no longer in the address book, the default avatar and no name are shown.
        val Record = eCore.Get().AddressBookControl().Records().FindByUid(_owner.Uid())
                ?: run {
                    contactView.SetImageRes(R.drawable.default_avatar)
                    nameView.text = ""
                    // This non-local `return` leaves `Bind` from inside the inline `run`, so the
                    // record-based updates below are skipped.
                    return
                }
        contactView.Update(Record)
        nameView.text = Record.FullName()
    }

    interface eActionListener {
        fun OnItemClick(_position: Int)
    }
}
