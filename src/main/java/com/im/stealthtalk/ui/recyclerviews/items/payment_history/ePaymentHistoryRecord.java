/*
 * Plain holder of four display strings for one payment history entry (date, state, price and
 * period), set once by the constructor and returned unchanged; nothing is parsed, formatted or
 * checked for null.
 */
package com.im.stealthtalk.ui.recyclerviews.items.payment_history;

public class ePaymentHistoryRecord {
    private String date;
    private String state;
    private String price;
    private String period;

    public ePaymentHistoryRecord(String date, String state, String price, String period) {
        this.date = date;
        this.state = state;
        this.price = price;
        this.period = period;
    }

    public String Date() {
        return date;
    }

    public String State() {
        return state;
    }

    public String Price() {
        return price;
    }

    public String Period() {
        return period;
    }
}
