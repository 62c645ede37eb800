// Stand-in for Play Billing's BillingClient: a store with no server behind it. It has no products
// and no purchases unless a test adds them (addTestProduct / addTestPurchase / clearTest; no app
// code calls those), so nothing can be bought through it: a purchase flow ends without buying.
// Connection setup answers later on the main thread; every other answer is given at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Response codes, as in Play Billing. */
    public interface BillingResponseCode {
        /**
         * Play Billing defines more codes than these, such as FEATURE_NOT_SUPPORTED (-2). This
         * stub never produces a result with any of those codes.
         */
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    // The test store, shared by all clients.
    private static final Map<String, SkuDetails> testProducts = new LinkedHashMap<String, SkuDetails>();
    private static final List<Purchase> testPurchases = new ArrayList<Purchase>();
    private static final List<String> launchedSkus = new ArrayList<String>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // Connects and reports OK; like the store's, the answer comes later on the main thread.
    public void startConnection(BillingClientStateListener listener) {
        // Setup here always succeeds and onBillingServiceDisconnected is never called. In Play
        // Billing, setup can fail and a connection can drop.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /** Marks the test store's purchase with this token acknowledged; an unknown token is not owned. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        Purchase found = null;
        synchronized (BillingClient.class) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    found = purchase;
                    break;
                }
            }
        }
        if (found == null) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token."));
            return;
        }
        found.markAcknowledged();
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    /** Answers OK with the test store's purchases of the given type (none by default). */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchasesOfType(params.getProductType()));
    }

    /** Answers OK with a history record for each test purchase of the given type (none by default). */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (!ready) {
            listener.onPurchaseHistoryResponse(disconnected(), null);
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<PurchaseHistoryRecord>();
        for (Purchase purchase : purchasesOfType(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
    }

    /** Answers OK with the test products among the asked ids and of the asked type (none by default). */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = testProducts.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * Nothing is bought. An unknown product gives ITEM_UNAVAILABLE and one the test store already
     * has a purchase of gives ITEM_ALREADY_OWNED; otherwise the flow "opens" (OK is returned) and
     * the PurchasesUpdatedListener is told USER_CANCELED with no purchases. Errors are both returned
     * and reported to that listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult result = disconnected();
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
            return result;
        }
        String sku = params.getSkuDetails().getSku();
        boolean known;
        boolean owned = false;
        synchronized (BillingClient.class) {
            launchedSkus.add(sku);
            known = testProducts.containsKey(sku);
            for (Purchase purchase : testPurchases) {
                if (purchase.getSkus().contains(sku)) {
                    owned = true;
                }
            }
        }
        BillingResult result;
        if (!known) {
            result = result(BillingResponseCode.ITEM_UNAVAILABLE, "The requested product is not available for purchase.");
        } else if (owned) {
            result = result(BillingResponseCode.ITEM_ALREADY_OWNED, "The item is already owned.");
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "The stand-in store sells nothing."), null);
            return result(BillingResponseCode.OK, "");
        }
        purchasesUpdatedListener.onPurchasesUpdated(result, null);
        return result;
    }

    private static List<Purchase> purchasesOfType(String type) {
        List<Purchase> found = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : testPurchases) {
                // A purchase takes the type of its first product in the test store, else "inapp".
                String purchaseType = "inapp";
                List<String> skus = purchase.getSkus();
                if (!skus.isEmpty() && testProducts.containsKey(skus.get(0))) {
                    purchaseType = testProducts.get(skus.get(0)).getType();
                }
                if (purchaseType.equals(type)) {
                    found.add(purchase);
                }
            }
        }
        return found;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready. Call startConnection first.");
    }

    // Test hooks: only tests call these.

    /** Offers a product; it replaces any with the same id. */
    public static synchronized void addTestProduct(SkuDetails details) {
        testProducts.put(details.getSku(), details);
    }

    /** Makes the user own a purchase, as if bought elsewhere. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Empties the test store and the record of launched flows. */
    public static synchronized void clearTest() {
        testProducts.clear();
        testPurchases.clear();
        launchedSkus.clear();
    }

    /** The product ids of purchase flows launched since the last clearTest(). */
    public static synchronized List<String> getLaunchedSkus() {
        return new ArrayList<String>(launchedSkus);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }
}
