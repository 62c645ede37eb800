/*
 * Routes billing client callbacks into updates on a BillingManager or on the remove-ads screen,
 * and separately holds a breadcrumb path string together with its text view. When setup succeeds,
 * the manager is marked connected and the Runnable passed as target is run. A disconnect clears
 * that flag, so the next executeWhenConnected call reconnects. An acknowledgement verifies the
 * signature before the purchase is recorded and reported. SKU details fill in the price on the
 * activity. Because owner and target are cast per callback, each instance must be built with
 * exactly the types its callback expects.
 */
package app.phrase;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorrevo.apps.phraselist.RemoveAdsActivity;

import java.util.List;
import com.lorrevo.apps.phraselist.MyApplication;

import logging.Logger;

// The meaning of owner and target depends on which callback this instance serves
public final class BillingCallbacks implements BillingClientStateListener, AcknowledgePurchaseResponseListener, SkuDetailsResponseListener {

    public Object owner;
    public final Object target;

    public BillingCallbacks(Object owner, Object target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingManager billingManager;
        // Here target must be the Purchase that BillingManager.handlePurchase passed in along with
        // the acknowledge request.
        Purchase purchase = (Purchase) this.target;
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        billingManager = (BillingManager) this.owner;
        // The acknowledge call has already been made by this point; only adding the purchase to
        // the list depends on the signature.
        if (!BillingManager.isSignatureValid(originalJson, signature)) {
            Logger.logMessage("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        billingManager.purchases.add(purchase);
        // The 1 marks this acknowledgement path; processPurchaseResult passes 0 instead.
        // RemoveAdsStateCallback forwards the value into its status update.
        billingManager.callback.onPurchasesRestored(1, billingManager.purchases);
    }

    @Override
    public void onBillingServiceDisconnected() {
        ((BillingManager) this.owner).connected = false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Runnable runnable;
        int responseCode = billingResult.getResponseCode();
        BillingManager billingManager = (BillingManager) this.owner;
        // Only on success is the deferred action run.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The flag is set before the action runs, so an action that itself calls
            // executeWhenConnected runs at once rather than opening another connection.
            billingManager.connected = true;
            runnable = (Runnable) this.target;
            if (runnable != null) {
                // Exceptions from the deferred action are logged here rather than thrown back into
                // the billing client's callback.
                try {
                    runnable.run();
                } catch (Exception e) {
                    Logger.logException(e.toString());
                }
            }
        }
        // The code is stored for every outcome, including failures. PurchaseClickListener only
        // treats the initial -1 as "no setup result yet", so any completed setup attempt unblocks
        // the purchase button.
        billingManager.lastResponseCode = billingResult.getResponseCode();
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        RemoveAdsStateCallback stateCallback;
        RemoveAdsActivity activity;
        // A failed response or an empty list leaves the price text as it is.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
            for (SkuDetails details : list) {
                String sku = details.getSku();
                String price = details.getPrice();
                // Only the ad_free_plugin entry is used. In that case owner must be the
                // RemoveAdsStateCallback and target the ads preferences, as built in
                // refreshLicenseState.
                if ("ad_free_plugin".equals(sku)) {
                    stateCallback = (RemoveAdsStateCallback) this.owner;
                    activity = stateCallback.activity;
                    activity.skuDetails = details;
                    activity.price = price;
                    // A user who already holds the license sees "-" instead of the price, although
                    // the price is still stored on the activity.
                    if (((SharedPreferences) this.target).getBoolean("has_ad_free_license", false)) {
                        stateCallback.activity.priceText.setText("-");
                    } else {
                        activity.priceText.setText(activity.price);
                    }
                }
            }
        }
    }

    /**
     * Seeds the path with an application string resource followed by " / " and shows it at once.
     */
    public BillingCallbacks(TextView breadcrumbsView) {
        this.target = breadcrumbsView;
        String text = MyApplication.applicationContext().getString(2131886184) + " / ";
        this.owner = text;
        breadcrumbsView.setText(text);
    }

    // As the breadcrumbs of the phrase list: owner is the text ("<top> / A / ") and target its view.
    public String getBreadcrumbsText() {
        return (String) this.owner;
    }

    public void setBreadcrumbsText(String text) {
        // Updates the field and the view together, so the text and the display never drift apart.
        this.owner = text;
        getBreadcrumbsView().setText(text);
    }

    public TextView getBreadcrumbsView() {
        return (TextView) this.target;
    }

    /**
     * Drops the last folder's "name / " from the end of the text.
     */
    public void removeLast(String segment) {
        String text = getBreadcrumbsText();
        // If the text does not end with the segment, nothing changes. For example, "X / A / B / "
        // with "B / " becomes "X / A / ".
        if (text.endsWith(segment)) {
            setBreadcrumbsText(text.substring(0, text.length() - segment.length()));
        }
    }

}
