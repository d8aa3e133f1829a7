/*
 * Holds the state a payment history screen observes: a collection of payment items exposed as live
 * data, plus two UI-safe events, one carrying a single payment item and one carrying no value.
 * Event handling passes every event on to the base view model.
 */
package com.im.stealthtalk.ui.view_models.payment;

import androidx.lifecycle.LiveData;

import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.recyclerviews.items.payment_history.ePaymentHistoryRecyclerItem;
import com.im.stealthtalk.ui.view_models.eViewModel;
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData;
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent;

import java.util.Collection;
import java.util.LinkedList;

public class eViewModelPaymentHistory extends eViewModel
{
    private final Collection<ePaymentHistoryRecyclerItem> payments = new LinkedList<>();
    private final eUiSafeEvent<ePaymentHistoryRecyclerItem> paymentReceivedUiEvent = new eUiSafeEvent<>();
    /**
     * Typed Void, so this event carries no payload and only signals that something happened.
     */
    private final eUiSafeEvent<Void> billingExpirationUpdateUiEvent = new eUiSafeEvent<>();
    /**
     * The live data is built around the payments collection itself, so it starts out holding that
     * list, which is empty at construction.
     */
    private final eMutableLiveData<Collection<ePaymentHistoryRecyclerItem>> paymentsLiveData = new eMutableLiveData<>(payments);

    //========================================================================

    public eUiSafeEvent<Void> GetBillingExpirationUpdateUiEvent() {return billingExpirationUpdateUiEvent;}
    public eUiSafeEvent<ePaymentHistoryRecyclerItem> GetPaymentReceivedUiEvent() {return paymentReceivedUiEvent;}
    /**
     * Returned as plain LiveData, which has no public setter, so observers can read it but cannot
     * replace its value.
     */
    public LiveData<Collection<ePaymentHistoryRecyclerItem>> GetPaymentsLiveData() {return paymentsLiveData;}

    //========================================================================

    @Override
    public void OnEvent(eEvent event)
    {
        event.ID();

        super.OnEvent(event);
    }
}
