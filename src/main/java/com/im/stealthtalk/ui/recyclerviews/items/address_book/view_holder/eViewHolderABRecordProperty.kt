/*
 * Binds one property row of an address-book record. The title is the raw value, the subtitle is
 * localized from a token, the icon is optional, and a logo appears only for one phone property.
 * Clicks and long clicks forward the adapter position to the shared action listener. When no valid
 * position exists, the event is ignored.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecordPropertyRecyclerItem

class eViewHolderABRecordProperty
    (
        _itemView: View,
        _actionListener: eHolderActionListener
) : eViewHolder<eABRecordPropertyRecyclerItem, eHolderActionListener>(_itemView, _actionListener) {
    private val titleView: TextView
    private val subtitleView: TextView
    private val iconView: ImageView
    private val logoView: ImageView

    init {
        itemView.setOnClickListener {
            val Position = absoluteAdapterPosition
            if (Position != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(Position)
            }
        }
        // Returns the listener's answer so it can choose whether to consume the long press. With
        // no valid position it returns false, so the press is not consumed.
        itemView.setOnLongClickListener { v: View? ->
            val Position = absoluteAdapterPosition
            if (Position != RecyclerView.NO_POSITION) {
                return@setOnLongClickListener GetActionListener().OnHolderLongClick(Position)
            }
            false
        }
        titleView = itemView.findViewById(R.id.ab_property_title)
        subtitleView = itemView.findViewById(R.id.ab_property_subtitle)
        iconView = itemView.findViewById(R.id.ab_property_icon)
        logoView = itemView.findViewById(R.id.ab_property_logo)
    }

    override fun Bind(_property: eABRecordPropertyRecyclerItem) {
        // The generic parent binding runs before the row-specific fields are set.
        super.Bind(_property)
        titleView.text = _property.value
        // `subtitleLczToken` is a localization key, not display text, so it is resolved on every
        // bind.
        subtitleView.text = eLocalizationControl.Get(_property.subtitleLczToken)
        // An `iconRes` of 0 means "no icon", and the icon view is then collapsed with GONE.
        // VISIBLE is set again in the other branch because a recycled holder may have hidden the
        // icon for a previous property.
        if (_property.iconRes != 0) {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(_property.iconRes)
        } else {
            iconView.visibility = View.GONE
        }
        // The logo is shown only when the group is `DCPT_PHONE` and the key is 21. For example, a
        // phone property with key 21 shows it, a phone property with any other key hides it, and
        // every other group hides it.
        when (_property.group) {
            eABPropertyGroupType.DCPT_PHONE -> {
                logoView.setImageResource(R.drawable.main_tab_im)
                logoView.visibility = if (_property.key == 21) View.VISIBLE else View.GONE
            }
            else -> logoView.visibility = View.GONE
        }
    }
}
