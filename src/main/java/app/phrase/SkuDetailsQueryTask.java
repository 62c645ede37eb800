/*
 * A Runnable that requests in-app SKU details for a fixed list of SKUs, using the listener it was
 * given. RemoveAdsStateCallback builds it and passes it through executeWhenConnected.
 */
package app.phrase;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import callbacks.ConsentCallback;

public final class SkuDetailsQueryTask implements Runnable {

    public final BillingManager billingManager;
    public final List<String> skus;
    public final String skuType;
    public final SkuDetailsResponseListener listener;

    public SkuDetailsQueryTask(BillingManager billingManager, ArrayList<String> skuList, BillingCallbacks listener) {
        this.billingManager = billingManager;
        this.skus = skuList;
        // This constructor always fixes the product type to in-app.
        this.skuType = "inapp";
        this.listener = listener;
    }

    public final void run() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(this.skus).setType(this.skuType);
        // The response goes to a ConsentCallback built with this task, which gives that callback
        // access to the stored listener.
        this.billingManager.client.querySkuDetailsAsync(params.build(), new ConsentCallback(this, 22));
    }

}
