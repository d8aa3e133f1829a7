/*
 * Stand-in for Google Play's billing service on this device (the Play Store can't be had): a Robolectric shadow of
 * BillingClient.Builder whose build() hands the app a BillingClient that works against this store, and of
 * GoogleApiAvailability, which finds Play services only when the device has their package installed. The store offers
 * only the products a test's own call lists and completes no purchase by itself: a purchase flow the app launches stays
 * open until a test's own call completes it. A completed purchase is owned until the app consumes it. It does no
 * licence work and grants nothing.
 */
package com.im.stealthtalk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
public class PlayBillingStandIn {
    /** The products on sale (sku, its price as the store shows it) and the purchases owned and not consumed (token, its JSON). */
    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final Map<String, String> owned = new LinkedHashMap<>();
    /** The product the open purchase sheet sells, and the app's listener that hears how it ends. */
    private static String sheet;
    private static PurchasesUpdatedListener sheetListener;

    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        return new Store(listener);
    }

    /** A test's own call: the store sells [sku] (an in-app product) at [price]. */
    public static synchronized void ProductAdd(String sku, String price) {
        products.put(sku, price);
    }

    /** A test's own call, as a person reads the purchase sheet: the product it sells, or null when none is open. */
    public static synchronized String Sheet() {
        return sheet;
    }

    /** A test's own call: the person pays on the open purchase sheet; the purchase is owned and the app hears of it. */
    public static void SheetPay() {
        Purchase purchase;
        PurchasesUpdatedListener listener;
        synchronized (PlayBillingStandIn.class) {
            if (sheet == null) throw new IllegalStateException("no purchase sheet is open");
            String token = UUID.randomUUID().toString();
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("productId", sheet)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token).put("quantity", 1);
                owned.put(token, json.toString());
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener = sheetListener;
            sheet = null;
        }
        Post(() -> listener.onPurchasesUpdated(Result(BillingClient.BillingResponseCode.OK), new ArrayList<>(List.of(purchase))));
    }

    /** A test's own call: the products bought and not consumed yet. */
    public static synchronized List<String> Owned() {
        List<String> skus = new ArrayList<>();
        for (String json : owned.values()) skus.add(Sku(json));
        return skus;
    }

    @Resetter
    public static synchronized void Reset() {
        products.clear();
        owned.clear();
        sheet = null;
        sheetListener = null;
    }

    private static String Sku(String json) {
        try {
            return new JSONObject(json).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult Result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    /** The billing service answers on the main thread, after the call. */
    private static void Post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The app's connection to the store. */
    private static final class Store extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        Store(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener state) {
            ready = true;
            Post(() -> state.onBillingSetupFinished(Result(BillingResponseCode.OK)));
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public int getConnectionState() {
            return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener answer) {
            List<SkuDetails> found = new ArrayList<>();
            synchronized (PlayBillingStandIn.class) {
                for (String sku : params.getSkusList()) {
                    if (!products.containsKey(sku) || !SkuType.INAPP.equals(params.getSkuType())) continue;
                    try {
                        found.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.INAPP).put("price", products.get(sku)).put("title", sku).toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Post(() -> answer.onSkuDetailsResponse(Result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), found));
        }

        /** Opens the purchase sheet of the product the flow sells, unless it is owned already. */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) return Result(BillingResponseCode.SERVICE_DISCONNECTED);
            // The flow's SkuDetails, which BillingFlowParams (5.1.0) hands out under an obfuscated accessor.
            String sku = ((SkuDetails) params.zze().get(0)).getSku();
            synchronized (PlayBillingStandIn.class) {
                if (!products.containsKey(sku)) return Result(BillingResponseCode.ITEM_UNAVAILABLE);
                for (String json : owned.values()) if (Sku(json).equals(sku)) return Result(BillingResponseCode.ITEM_ALREADY_OWNED);
                sheet = sku;
                sheetListener = listener;
            }
            return Result(BillingResponseCode.OK);
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener answer) {
            List<Purchase> purchases = new ArrayList<>();
            synchronized (PlayBillingStandIn.class) {
                for (String json : owned.values()) {
                    try {
                        if (SkuType.INAPP.equals(type)) purchases.add(new Purchase(json, ""));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Post(() -> answer.onQueryPurchasesResponse(Result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), purchases));
        }

        /** Consuming takes the purchase away from the owned ones. */
        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
            boolean consumed;
            synchronized (PlayBillingStandIn.class) {
                consumed = ready && owned.remove(params.getPurchaseToken()) != null;
            }
            Post(() -> answer.onConsumeResponse(Result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
        }

        // What the app never calls.
        @Override
        public BillingResult isFeatureSupported(String feature) {
            throw new UnsupportedOperationException();
        }

        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener answer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener answer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener answer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener answer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
            throw new UnsupportedOperationException();
        }
    }

    /** Play services are on the device, as on the phones the app is made for (Robolectric has no Play services package to check). */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SUCCESS;
        }
    }
}
