/*
 * A contact source row reports a tap on the row as OnHolderClick and a check box change as
 * OnCheckChanged, both with the holder's binding adapter position. The Boolean the listener
 * returns decides whether the change stands. On false the box is flipped back through SetChecked,
 * which detaches the listener so the undo is not reported again. Bind resets the box to unchecked
 * each time.
 */
package com.im.stealthtalk.ui.recyclerviews.items.contact_sources

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener

/**
 * Row of one contact source: title, contact count and a check box. A check change the listener
 * refuses is undone.
 */
class eViewHolderContactsSource(
    _itemView: View,
    _actionListener: eActionListener
) : eViewHolder<eContactsSourceRecyclerItem, eViewHolderContactsSource.eActionListener>(_itemView, _actionListener)
{
    interface eActionListener : eHolderClickActionListener
    {
        // Returns true to keep the new state, false to have the box reverted.
        fun OnCheckChanged(_position: Int, _checked: Boolean): Boolean
    }

    private val titleView: TextView? = itemView.findViewById(R.id.contacts_sources_item_title)
    private val commentView: TextView? = itemView.findViewById(R.id.contacts_sources_item_comment)
    private val checkBox: CheckBox? = itemView.findViewById(R.id.contacts_sources_item_check_box)

    /**
     * Kept in a field so SetChecked can remove and reattach this same instance.
     */
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { _, checked ->
        val position = bindingAdapterPosition
        // A holder with no position ignores the change, and the box keeps its new state.
        if (position == RecyclerView.NO_POSITION) return@OnCheckedChangeListener
        if (!GetActionListener().OnCheckChanged(position, checked))
            SetChecked(!checked)
    }

    init
    {
        itemView.setOnClickListener {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderClick(position)
        }
        checkBox?.setOnCheckedChangeListener(checkedChangeListener)
    }

    override fun Bind(_item: eContactsSourceRecyclerItem)
    {
        super.Bind(_item)
        titleView?.text = _item.GetTitle()
        commentView?.text = _item.GetCount().toString()
        // The item carries no check state, so every rebind shows unchecked. Going through
        // SetChecked keeps a recycled checked row from reporting an unchecked change.
        SetChecked(false)
    }

    /**
     * Changes the box without reporting it to the listener.
     */
    private fun SetChecked(_checked: Boolean)
    {
        // Detaching first keeps this change out of OnCheckChanged, so a revert does not call the
        // listener again with the reverted value.
        checkBox?.setOnCheckedChangeListener(null)
        checkBox?.isChecked = _checked
        checkBox?.setOnCheckedChangeListener(checkedChangeListener)
    }
}
