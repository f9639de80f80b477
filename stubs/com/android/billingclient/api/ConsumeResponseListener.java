/* Stand-in for Google Play Billing's consume listener (a billing service, see BillingClient). */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
