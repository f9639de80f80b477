/*
 * Runs a purchase of one in-app product through the Play Billing library and reports the result to
 * two callbacks. payment() stores the product id and connects a new BillingClient. When setup
 * finishes, leftover purchases are consumed, the product's details are queried, and the purchase
 * dialog opens from those details. Purchase updates are checked against the stored id and sent to
 * the payment or cancel listener. Owned purchases are then consumed again so the item can be
 * bought anew.
 */
package com.selsavik.billing;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingUnit extends AppCompatActivity implements PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener,
        ConsumeResponseListener {

    /**
     * Used to build the client and, cast to Activity, to launch the purchase dialog, so it must be
     * an Activity.
     */
    private Context context;
    private BillingClient billingClient;
    /**
     * Product id of the current purchase; it is set by payment() and matched against both queried
     * details and owned purchases.
     */
    private String skuId;

    private OnPaymentListener paymentListener;
    private OnCanceledListener canceledListener;

    /**
     * Latest result of the details query, searched by getSkuIdDetails().
     */
    private List<SkuDetails> mskuDetails;

    public BillingUnit(Context context) {
        this.context = context;
    }

    public void setPaymentListener(OnPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void setCanceledListener(OnCanceledListener canceledListener) {
        this.canceledListener = canceledListener;
    }

    /**
     * Each call builds a fresh client and connection; the rest of the flow continues in the
     * listener callbacks on this object.
     */
    public void payment(String skuId) {
        this.skuId = skuId;
        configurarBillingClient();
    }

    private void configurarBillingClient() {
        billingClient = BillingClient
                .newBuilder (context)
                .enablePendingPurchases ()
                .setListener (this)
                .build ();

        // Connection is asynchronous; its outcome arrives in onBillingSetupFinished, and a drop
        // arrives in onBillingServiceDisconnected.
        billingClient.startConnection (this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Purchases left owned from earlier sessions are consumed first, whatever the setup result
        // is.
        consumeCompras ();
        if (billingClient.isReady ()) {
            if (verificaResponseCode (billingResult.getResponseCode ()) == 0) {
                consultaProductos (skuId);
            }
        }
    }

    /**
     * Asks for the details of a single INAPP id; the answer comes back in onSkuDetailsResponse.
     */
    private void consultaProductos(String sku) {
        List<String> skuId = new ArrayList<> ();
        skuId.add (sku);

        SkuDetailsParams.Builder params =
                SkuDetailsParams
                        .newBuilder ()
                        .setSkusList (skuId)
                        .setType (SkuType.INAPP);


        billingClient.querySkuDetailsAsync (params.build (), this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // The dialog opens only on OK with a non-null list; any other outcome ends the flow here.
        if (verificaResponseCode (billingResult.getResponseCode ()) == 0 && skuDetailsList != null) {
            mskuDetails = skuDetailsList;
            muestraDialogoCompra ();
        }
    }

    private void muestraDialogoCompra() {
        BillingFlowParams params = BillingFlowParams
                .newBuilder ()
                .setSkuDetails (getSkuIdDetails ())
                .build ();

        // The cast throws ClassCastException if the context passed to the constructor is not an
        // Activity.
        billingClient.launchBillingFlow ((Activity) context, params);
    }

    /**
     * Linear search by skuId; returns null when no details are stored or none match.
     */
    private SkuDetails getSkuIdDetails() {
        if (mskuDetails == null) {
            return null;
        }
        for (SkuDetails skuDetails : mskuDetails) {
            if (skuId.equals (skuDetails.getSku ())) {
                return skuDetails;
            }
        }
        return null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {
        // The purchase list passed in is not read; success is confirmed by querying owned
        // purchases in validaCompra().
        if (verificaResponseCode (billingResult.getResponseCode ()) == 0) {
            if (validaCompra ()) {
                // Acción de compra exitosa
                paymentListener.onPaymentListener ();
            }
        } else if (verificaResponseCode (billingResult.getResponseCode ()) == 1) {
            canceledListener.onCanceledListener ();
        }

        // Runs after every outcome, so a bought item does not stay owned and can be purchased
        // again.
        consumeCompras ();
    }

    /**
     * True only for a purchase with the same sku in PURCHASED state; a pending purchase gives
     * false.
     */
    private boolean validaCompra() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases (SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList ();
        if (purchases != null && !purchases.isEmpty ()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku ().equals (skuId)
                        && purchase.getPurchaseState () == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void consumeCompras() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases (SkuType.INAPP);
        if (purchasesResult.getResponseCode () == BillingResponseCode.OK) {
            List<Purchase> purchases = purchasesResult.getPurchasesList ();
            if (purchases != null && !purchases.isEmpty ()) {
                for (Purchase purchase : purchases) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder ()
                            .setPurchaseToken (purchase.getPurchaseToken ())
                            .build ();
                    // One asynchronous consume per purchase token; each result is reported to
                    // onConsumeResponse.
                    billingClient.consumeAsync (consumeParams, this);
                }
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Only success is logged; a failed consume has no other effect.
        if (billingResult.getResponseCode () == BillingResponseCode.OK) {
            Log.i ("BillingUnit", "Purchase consumed");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnecting reuses this listener, so setup finishing again repeats the consume and
        // details query.
        billingClient.startConnection (this);
    }

    /**
     * Maps OK to 0 and USER_CANCELED to 1; any other code is returned unchanged for callers to
     * compare.
     */
    private int verificaResponseCode(int responseCode) {
        if (responseCode == BillingResponseCode.OK) {
            //Transacción Exitosa
            return 0;
        }

        if (responseCode == BillingResponseCode.USER_CANCELED) {
            //Transacción cancelada por el usuario
            return 1;
        }
        return responseCode;
    }
}
