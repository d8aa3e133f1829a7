/*
 * Renders one authorization method as a tappable row and forwards taps to the listener by adapter
 * position. During first setup the label is just the method's localized name; otherwise Bind
 * prefixes a localized verb chosen by comparing the item with the currently configured method.
 */
package com.im.stealthtalk.ui.recyclerviews.items.authorization

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener

class eAuthTypeViewHolder(_itemView: View, _authHolderActionListener: eAuthHolderActionListener) :
    eViewHolder<eRecyclerItemAuthType, eAuthTypeViewHolder.eAuthHolderActionListener>(_itemView, _authHolderActionListener) {
    // Variables
    private val nameView: TextView

    /**
     * If the current method is this item's type (compared by reference), the label is the "change"
     * string, a space and the name; otherwise the "set" string is used. A null listener makes the
     * !! throw.
     */
    override fun Bind(_item: eRecyclerItemAuthType) {
        super.Bind(_item)

        // Name
        val firstStep = _item.Lcz()
        // Show
        if (GetActionListener()!!.IsFirstSetup()) {
            // Show
            nameView.text = firstStep
        } else {
            // Step
            val step =
                if (eCore.Get().AuthControl().CurrentMethod() === _item.AuthType()) eLocalizationControl.Get(
                    "change"
                ) else eLocalizationControl.Get("set")
            // Name
            val name = java.lang.String.format("%s %s", step, firstStep)
            // Show
            nameView.text = name
        }
    }

    init {
        // Name view
        nameView = _itemView.findViewById(R.id.list_auth_item_name)

        // Click listener
        _itemView.setOnClickListener {  // Position
            // Clicks while the holder has no position, such as during removal, are dropped rather
            // than reported as NO_POSITION.
            val position = this.adapterPosition
            // Check position
            if (position != RecyclerView.NO_POSITION) GetActionListener()!!.OnHolderClick(position)
        }
    }

    interface eAuthHolderActionListener : eHolderClickActionListener {
        fun IsFirstSetup(): Boolean
    }
}
