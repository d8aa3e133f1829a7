package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem

/**
 * Address book row with photo and name. A click is reported by its absolute adapter position;
 * subclasses add to what a record shows through BindRecord.
 */
open class eABViewHolder<eActionListenerType : eHolderClickActionListener>(
    _itemView: View,
    _actionListener: eActionListenerType
) : eViewHolder<eABRecyclerItem, eActionListenerType>(_itemView, _actionListener)
{
    private val contactView: eContactView? = itemView.findViewById(R.id.ab_record_photo)
    private val nameView: TextView? = itemView.findViewById(R.id.ab_record_name)

    init
    {
        itemView.setOnClickListener {
            val position = absoluteAdapterPosition
            // NO_POSITION means the holder is being removed or not laid out yet.
            if (position != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderClick(position)
        }
    }

    /**
     * A uid no longer in the address book shows the default avatar and no name.
     */
    override fun Bind(_item: eABRecyclerItem)
    {
        val record = eCore.Get().AddressBookControl().Records().FindByUid(_item.Uid()) ?: run {
            contactView?.SetImageRes(R.drawable.default_avatar)
            nameView?.text = ""
            return
        }
        BindRecord(record)
    }

    open fun BindRecord(_record: eABRecord)
    {
        contactView?.Update(_record)
        nameView?.text = _record.FullName()
    }
}
