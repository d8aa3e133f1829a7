package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.view.View

import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener

/**
 * Partner row of the call attach lists: photo, name and verification status, without a call
 * button.
 */
class eABPartnerAttachViewHolder(
    _itemView: View,
    _actionListener: eHolderActionListener
) : eABPartnerViewHolder(_itemView, _actionListener)
