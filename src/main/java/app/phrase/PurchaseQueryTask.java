/*
 * A Runnable that queries the user's owned in-app purchases and hands the listener both this task
 * and the time the query was issued.
 */
package app.phrase;

import com.android.billingclient.api.QueryPurchasesParams;

import callbacks.ConsentCallback;

public final class PurchaseQueryTask implements Runnable {
    public final BillingManager billingManager;

    public PurchaseQueryTask(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public final void run() {
        // The time is captured before the asynchronous call is made.
        long currentTimeMillis = System.currentTimeMillis();
        this.billingManager.client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new ConsentCallback(this, currentTimeMillis));
    }

}
