// Stand-in for the Play Billing client (no Play Store billing service here; billing is not rebuilt): a store answer's listener.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
