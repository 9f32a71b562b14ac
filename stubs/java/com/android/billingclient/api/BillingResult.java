// Stand-in for the Play Billing client (no Play Store billing service here; billing is not rebuilt): a store answer's response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    /**
     * Public here; the library builds these with newBuilder().
     */
    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
