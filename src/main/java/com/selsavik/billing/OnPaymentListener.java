/*
 * Callback for when a purchase of the requested product is confirmed.
 */
package com.selsavik.billing;

public interface OnPaymentListener {
    void onPaymentListener();
}
