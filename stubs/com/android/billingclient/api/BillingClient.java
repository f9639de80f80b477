/*
 * Stand-in for Google Play Billing (a billing service; the served versions lack Purchase.getSku).
 * It answers unpaid: launchBillingFlow reports USER_CANCELED, unless a test's own call to
 * markBought has marked that sku bought; then it reports OK, and queryPurchases holds a PURCHASED
 * purchase of it until consumeAsync consumes it. Listeners hear back on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Set<String> boughtSkus = new HashSet<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The next billing flow for this sku is paid. Only tests call it. */
    public static void markBought(String sku) {
        boughtSkus.add(sku);
    }

    /**
     * The context is ignored here, while the real client uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Here the client is ready at once and setup always reports OK. The real client reports
        // setup only after reaching the service, and setup can fail or disconnect.
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Here every requested sku gets details, while the real client returns only products the
        // app has defined.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> bought;
        synchronized (BillingClient.class) {
            if (params.skuDetails != null && boughtSkus.remove(params.skuDetails.getSku())) {
                Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
                purchases.add(purchase);
                result = new BillingResult(BillingResponseCode.OK);
                bought = Collections.singletonList(purchase);
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED);
                bought = null;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The sku type is ignored here, so purchases of every type are returned.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean consumed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    consumed = purchases.remove(purchase);
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
