// Stand-in for Play Billing's PurchaseHistoryRecord: one entry of the purchase history, kept as the
// purchase's JSON and signature (the app reads none of its fields).
package com.android.billingclient.api;

/**
 * Unlike Play Billing's record, this one has no getters.
 */
public class PurchaseHistoryRecord {

    private final String originalJson;
    private final String signature;

    public PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
