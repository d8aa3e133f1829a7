/*
 * Immutable recycler row describing one payment as an integer period, a float amount, an info
 * string and a long dt value, all fixed at construction and read through getters with no
 * conversion or validation.
 */
package com.im.stealthtalk.ui.recyclerviews.items.payment_history;

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem;

public class ePaymentHistoryRecyclerItem implements eRecyclerItem {
    private final int period;
    private final float money;
    private final String info;
    private final long dt;

    /********************************************************
     *          Constructors/deconstructors
     *******************************************************/

    public ePaymentHistoryRecyclerItem(int period, float money, String info, long dt)
    {
        this.period = period;
        this.money = money;
        this.info = info;
        this.dt = dt;
    }

    /********************************************************
     *                  Public methods
     *******************************************************/
    public int GetPeriod() {
        return period;
    }

    public float GetMoney() {
        return money;
    }

    public String GetInfo() {
        return info;
    }

    public long GetDt() { return dt; }

    /********************************************************
     *                  Public properties
     *******************************************************/
    @Override
    public int GetViewType()
    {
        // Always 0, so every payment row is treated as the same view type by the generic recycler
        // code.
        return 0;
    }
}
