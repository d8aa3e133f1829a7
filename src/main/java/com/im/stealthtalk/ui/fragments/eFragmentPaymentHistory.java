/*
 * Shows the payment history list, a caption about billing expiration, and a replenish label.
 * onCreate subscribes to the view model: one UI event recomputes the caption, another appends a
 * newly received payment, and the payments live data replaces the whole list. On each localization
 * update the label text is reset and the caption is rebuilt. The caption compares the billing
 * control's expiration time with the current clock, both in seconds, and picks a text by the whole
 * number of days remaining or overdue.
 */
package com.im.stealthtalk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.ui.recyclerviews.ePaymentHistoryRecyclerView;
import com.im.stealthtalk.ui.recyclerviews.items.payment_history.ePaymentHistoryRecyclerItem;
import com.im.stealthtalk.ui.utils.eTimestampBilling;
import com.im.stealthtalk.ui.view_models.payment.eViewModelPaymentHistory;

import java.util.Collection;
import java.util.Objects;

public class eFragmentPaymentHistory
        extends eFragment<Object, eViewModelPaymentHistory>
{
    @Nullable
    private ePaymentHistoryRecyclerView paymentHistoryRecyclerView = null;

    @Nullable
    private TextView captionView = null;

    @Nullable
    private TextView replenishView = null;

    public eFragmentPaymentHistory() {
        // No action listener class is passed, so the base fragment binds none.
        super(null, eViewModelPaymentHistory.class);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GetViewModel().GetBillingExpirationUpdateUiEvent().SetObserver(getViewLifecycleOwner(),
                v -> OnBillingExpirationUpdate());

        GetViewModel().GetPaymentReceivedUiEvent().SetObserver(getViewLifecycleOwner(),
                this::OnPaymentReceive);

        GetViewModel().GetPaymentsLiveData().observe(getViewLifecycleOwner(), this::OnPaymentsUpdate);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_payment_history, container, false);

        captionView = view.findViewById(R.id.fragment_payment_history_caption);
        replenishView = view.findViewById(R.id.fragment_payment_history_replenish);
        paymentHistoryRecyclerView = view.findViewById(R.id.fragment_payment_history);

        return view;
    }

    @Override
    protected void OnLocalizationUpdated() {
        super.OnLocalizationUpdated();

        Objects.requireNonNull(replenishView).setText(eLocalizationControl.Get("alert_dialog_billing_replanish_button"));
        OnBillingExpirationUpdate();
    }

    private void OnBillingExpirationUpdate() {
        final long expirationDate = eCore.Get().BillingControl().ExpirationDate();
        // Dividing the seconds by 60, 60 and 24 gives whole days, truncated toward zero. For
        // example, 36 hours left is 129600 s, giving diff 1, and 12 hours past expiration is
        // -43200 s, giving diff 0.
        final long diff = ((expirationDate - (System.currentTimeMillis() / 1000L)) / 60L / 60L / 24L);

        // Branches run from most overdue to most remaining. With diff exactly 0, which covers
        // anything under one day on either side of expiration, no branch matches and the caption
        // keeps its earlier text.
        if (diff <= -10L) { // Blocked

            Objects.requireNonNull(captionView).setText(eLocalizationControl.Get(
                    "im_service_billing_expiration_date_blocked"));

        } else if (diff < -4L) { // Expired 5-9 days ago

            // Math.abs turns the negative count into days past expiration for the format string;
            // for example, diff -7 is shown as 7.
            Objects.requireNonNull(captionView).setText(
                    String.format(eLocalizationControl.Get("im_service_billing_expiration_date_expired_3"),
                            Math.abs(diff)));

        } else if (diff < -1L) { // Expired 2-4 days ago

            Objects.requireNonNull(captionView).setText(
                    String.format(eLocalizationControl.Get("im_service_billing_expiration_date_expired_2"),
                            Math.abs(diff)));

        } else if (diff < 0L) { // Expired 1 day ago

            Objects.requireNonNull(captionView).setText(
                    String.format(eLocalizationControl.Get("im_service_billing_expiration_date_expired_1"),
                            Math.abs(diff)));

        } else if (diff > 4L) { // 5 or more days left

            // Texts for remaining days also receive the expiration date as formatted by
            // eTimestampBilling.
            Objects.requireNonNull(captionView).setText(
                    String.format(eLocalizationControl.Get("im_service_billing_expiration_date_left_3"),
                            diff, eTimestampBilling.ExpirationDateFormat(expirationDate)));

        } else if (diff > 1L) { // 2-4 days left

            Objects.requireNonNull(captionView).setText(
                    String.format(eLocalizationControl.Get("im_service_billing_expiration_date_left_2"),
                            diff, eTimestampBilling.ExpirationDateFormat(expirationDate)));

        } else if (diff > 0L) { // 1 day left

            Objects.requireNonNull(captionView).setText(
                    String.format(eLocalizationControl.Get("im_service_billing_expiration_date_left_1"),
                            diff, eTimestampBilling.ExpirationDateFormat(expirationDate)));

        }
    }

    private void OnPaymentReceive(@NonNull final ePaymentHistoryRecyclerItem recyclerItem) {
        // Appends one item, while OnPaymentsUpdate replaces all items with the live data's latest
        // collection.
        Objects.requireNonNull(paymentHistoryRecyclerView).ItemAdd(recyclerItem);
    }

    private void OnPaymentsUpdate(
            @NonNull final Collection<ePaymentHistoryRecyclerItem> recyclerItems) {
        Objects.requireNonNull(paymentHistoryRecyclerView).ItemsSet(recyclerItems);
    }
}
