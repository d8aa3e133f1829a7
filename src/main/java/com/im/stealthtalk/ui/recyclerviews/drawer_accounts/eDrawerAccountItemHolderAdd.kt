/*
 * Binds the "create new account" row of the drawer list, which shows only a localized label and
 * passes taps to the click listener by adapter position, like the account row.
 */
package com.im.stealthtalk.ui.recyclerviews.drawer_accounts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener

class eDrawerAccountItemHolderAdd(_itemView: View, _actionListener: eHolderClickActionListener)
    : eViewHolder<eDrawerAccountItem, eHolderClickActionListener>(_itemView, _actionListener) {

    init {
        itemView.setOnClickListener {
            val position: Int = bindingAdapterPosition
            // Taps on a row without an adapter position are dropped.
            if (position != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(position)
            }
        }
    }

    private val textView : TextView? = itemView.findViewById(R.id.drawer_account_item_add_text)

    override fun Bind(_item: eDrawerAccountItem) {
        super.Bind(_item)

        // The item's fields go unused here; only the text for the localization key is shown.
        textView?.text = eLocalizationControl.Get("accounts_create_new_account")
    }

    companion object {}
}
