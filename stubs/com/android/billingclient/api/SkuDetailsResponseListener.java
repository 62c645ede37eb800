// Stand-in for Play Billing's SkuDetailsResponseListener: given the product details a query found (null on error).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
