/*
 * A Runnable that opens the purchase screen for one SKU on the manager's activity.
 * PurchaseClickListener hands it to executeWhenConnected, so it runs only on a connected client.
 */
package app.phrase;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

public final class BillingFlowTask implements Runnable {

    public final BillingManager billingManager;
    public final SkuDetails details;

    public BillingFlowTask(BillingManager billingManager, SkuDetails details) {
        this.billingManager = billingManager;
        this.details = details;
    }

    public final void run() {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(this.details).build();
        // The purchase outcome does not come from this call's return value; it arrives later
        // through BillingManager.onPurchasesUpdated.
        this.billingManager.client.launchBillingFlow(this.billingManager.activity, params).getResponseCode();
    }

}
