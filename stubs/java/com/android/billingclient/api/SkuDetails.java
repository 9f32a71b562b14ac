// Stand-in for the Play Billing client (no Play Store billing service here; billing is not rebuilt): a sku the store offers.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    /**
     * Takes the sku itself, not the store's JSON.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }
}
