/*
 * Receives purchase lists from the billing layer and requests to refresh the license display.
 */
package app.phrase;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseStateCallback {

    void onPurchasesRestored(int i, List<Purchase> list);

    void refreshLicenseState();
}
