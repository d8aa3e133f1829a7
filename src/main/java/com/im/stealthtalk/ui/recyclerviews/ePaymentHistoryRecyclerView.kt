/*
 * A RecyclerView of payment rows. Its init gives the base eRecyclerView a factory that inflates
 * one row layout per holder. Each holder fills four text views from the item it is bound to.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.payment_history.ePaymentHistoryRecyclerItem
import com.im.stealthtalk.ui.utils.eTimestampBilling

import java.util.Locale

/**
 * Payment history list, in the order the payments are given. Rows have no actions.
 */
class ePaymentHistoryRecyclerView @JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyle: Int = 0
) : eRecyclerView<ePaymentHistoryRecyclerItem>(_context, _attrs, _defStyle)
{
    init
    {
        // Scrolling past either end shows no edge effect.
        overScrollMode = OVER_SCROLL_NEVER
        val inflater = LayoutInflater.from(_context)
        // The factory ignores its second argument, so every view type gets this one row layout.
        // Passing false leaves attaching the row to RecyclerView.
        Init { _parent, _ -> ePaymentHistoryViewHolder(inflater.inflate(R.layout.list_payment_history_item, _parent, false)) }
    }

    /**
     * Date, period in months, amount and the payment's info text.
     */
    private class ePaymentHistoryViewHolder(_itemView: View) : eViewHolder<ePaymentHistoryRecyclerItem, Any>(_itemView)
    {
        /**
         * Views are looked up once per holder. A layout without one of these ids leaves that field
         * null, and Bind skips it.
         */
        private val dateView: TextView? = itemView.findViewById(R.id.list_payment_history_item_date)
        private val periodView: TextView? = itemView.findViewById(R.id.list_payment_history_item_period)
        private val priceView: TextView? = itemView.findViewById(R.id.list_payment_history_item_price)
        private val stateView: TextView? = itemView.findViewById(R.id.list_payment_history_item_state)

        override fun Bind(_item: ePaymentHistoryRecyclerItem)
        {
            // GetDt is read as epoch seconds and shown as a day in the app language.
            dateView?.text = eTimestampBilling.ExpirationDateFormat(_item.GetDt())
            periodView?.text = _item.GetPeriod().toString()
            // Locale.US keeps a dot as the decimal separator whatever the device language, e.g.
            // 4.5 shows as 4.50.
            priceView?.text = String.format(Locale.US, "%.2f", _item.GetMoney())
            stateView?.text = _item.GetInfo()
        }
    }
}
