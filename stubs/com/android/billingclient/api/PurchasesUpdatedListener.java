// Stand-in for Play Billing's PurchasesUpdatedListener: told of the outcome of a purchase flow, with the purchases it made (null if none).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
