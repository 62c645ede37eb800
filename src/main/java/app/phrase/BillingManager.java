/*
 * Owns the billing client for one activity and receives its purchase updates. Connecting starts in
 * the constructor with a DeferredAction that runs once setup succeeds. The connected flag and
 * lastResponseCode are maintained by BillingCallbacks. executeWhenConnected either runs an action
 * at once or attaches it to a fresh connection. Purchase results flow from onPurchasesUpdated
 * through processPurchaseResult to handlePurchase, which collects purchases whose signatures
 * verify into the shared list that is passed to the callback.
 */
package app.phrase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import callbacks.ConsentCallback;
import logging.Logger;
import security.SignatureVerifier;
import tasks.DeferredAction;

public final class BillingManager implements PurchasesUpdatedListener {

    public BillingClient client;
    public final Activity activity;
    /**
     * Filled both here and by BillingCallbacks.onAcknowledgePurchaseResponse, and passed whole to
     * the callback on each report.
     */
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    public boolean connected;
    public final PurchaseStateCallback callback;
    /**
     * -1 means no setup result has arrived yet; PurchaseClickListener refuses to start a purchase
     * while the value is at or below it.
     */
    public int lastResponseCode = -1;

    public BillingManager(Activity activity, PurchaseStateCallback purchaseStateCallback) {
        this.activity = activity;
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity).setListener(this);
        this.client = builder.enablePendingPurchases().build();
        // The callback is assigned before the connection starts, so it is already set when any
        // connection callback fires.
        this.callback = purchaseStateCallback;
        // The BillingCallbacks instance runs this action only when setup returns OK.
        this.client.startConnection(new BillingCallbacks(this, new DeferredAction(this, 2)));
    }

    public static boolean isSignatureValid(String originalJson, String signature) {
        boolean verify = false;
        try {
            verify = SignatureVerifier.verify(originalJson, signature);
        } catch (IOException e) {
            Log.e("billing", "Got an exception trying to validate a purchase: " + e);
        }
        // An IOException from the verifier leaves verify false, so a purchase that cannot be
        // checked counts as invalid.
        return verify;
    }

    public void executeWhenConnected(Runnable action) {
        if (this.connected) {
            try {
                action.run();
            } catch (Exception e) {
                Logger.logException(e.toString());
            }
        } else {
            try {
                // While disconnected, the action becomes the target of a new connection listener.
                // It runs only if that setup returns OK; after a failed setup it is dropped.
                this.client.startConnection(new BillingCallbacks(this, action));
            } catch (Exception e2) {
                Logger.logException(e2.toString());
            }
        }
    }

    public void handlePurchase(Purchase purchase) {
        // Pending and other states are ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchases that are already acknowledged are verified and added right away.
            // Unacknowledged ones are added later in onAcknowledgePurchaseResponse, which triggers
            // its own onPurchasesRestored(1, ...).
            if (purchase.isAcknowledged()) {
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                if (!isSignatureValid(originalJson, signature)) {
                    Logger.logMessage("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                    return;
                }
                this.purchases.add(purchase);
                return;
            }
            this.client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new BillingCallbacks(this, purchase));
        }
    }

    public void processPurchaseResult(int responseCode, List<Purchase> list) {
        // An OK code with a null list matches none of the specific branches and is logged as an
        // unknown resultCode of 0.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
            // Runs after the loop, so the list it passes holds only purchases that were added
            // synchronously. Purchases still being acknowledged are reported later, each in a
            // separate call.
            this.callback.onPurchasesRestored(0, this.purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For an item the user already owns, the current in-app purchases are queried instead
            // of treating the response as an error.
            this.client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new ConsentCallback(this, 24));
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.logMessage("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Logger.logWithTag("billing", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        processPurchaseResult(billingResult.getResponseCode(), purchases);
    }

}
