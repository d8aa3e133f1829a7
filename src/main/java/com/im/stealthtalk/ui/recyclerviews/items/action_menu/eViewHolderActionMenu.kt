/*
 * Generic holder for action-menu rows: it finds the icon and title views once, and on each bind
 * sets the icon, the localized title and a click handler that passes the row's adapter position
 * and its item to the shared listener. Subclasses call this Bind first and then add their own
 * views.
 */
package com.im.stealthtalk.ui.recyclerviews.items.action_menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolderAction

open class eViewHolderActionMenu<eRecyclerItemActionMenuType: eRecyclerItemActionMenu>(
        _itemView: View,
        _actionListener: eActionListener
) : eViewHolderAction<eRecyclerItemActionMenuType, eViewHolderActionMenu.eActionListener>(
        _itemView,
        actionListener = _actionListener
)
{

    private var iconView: ImageView
    private var titleView: TextView

    init
    {
        iconView = itemView.findViewById(R.id.action_icon)
        titleView = itemView.findViewById(R.id.action_title)
    }

    override fun Bind(_item: eRecyclerItemActionMenuType)
    {
        super.Bind(_item)

        // The click listener is set again on every bind, so a reused row view always reports the
        // item it currently shows.
        itemView.setOnClickListener {
            // NO_POSITION means the row is no longer tied to an adapter position, such as just
            // after its item was removed, so the click is dropped instead of reporting a stale
            // index.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                actionListener.OnItemClick(bindingAdapterPosition, _item)
            }
        }

        iconView.setImageResource(_item.iconResId)
        // The title comes from the token through eLocalizationControl; the raw token is not
        // displayed.
        titleView.text = eLocalizationControl.Get(_item.tokenName)
    }

    companion object{

    }

    interface eActionListener {

        fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu)

    }

}
