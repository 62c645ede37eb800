/*
 * A Runnable that queries purchase history for both in-app and subscription products, giving each
 * query its own listener object.
 */
package app.phrase;

public final class PurchaseHistoryTask implements Runnable {
    public final BillingManager billingManager;

    public PurchaseHistoryTask(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public final void run() {
        // The two queries are separate asynchronous calls, so their answers can arrive in either
        // order.
        this.billingManager.client.queryPurchaseHistoryAsync("inapp", new calendar.DatabaseProvider(15));
        this.billingManager.client.queryPurchaseHistoryAsync("subs", new calendar.DatabaseProvider(16));
    }

}
