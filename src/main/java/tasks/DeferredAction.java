package tasks;

import app.phrase.BillingManager;
import app.phrase.PurchaseQueryTask;

/**
 * Runs once billing setup has succeeded: restores the owned purchases and refreshes the licence
 * state of the screen that owns the billing manager.
 */
public final class DeferredAction implements Runnable {

    public final BillingManager billingManager;
    public final int kind;

    public DeferredAction(BillingManager billingManager, int kind) {
        this.billingManager = billingManager;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The purchase query is handed over first. The licence state is refreshed straight after,
        // without waiting for the query's answer.
        this.billingManager.executeWhenConnected(new PurchaseQueryTask(this.billingManager));
        this.billingManager.callback.refreshLicenseState();
    }
}
