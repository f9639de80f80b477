/*
 * Callback for when the user cancels the billing flow.
 */
package com.selsavik.billing;

public interface OnCanceledListener {
    void onCanceledListener();
}
