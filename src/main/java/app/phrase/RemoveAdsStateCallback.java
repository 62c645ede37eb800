/*
 * Links BillingManager to the remove-ads activity. refreshLicenseState asks for the ad_free_plugin
 * SKU details and sets the status text from the stored license flag. onPurchasesRestored stores
 * that flag when a purchase contains the SKU, then posts a status update to the main thread.
 */
package app.phrase;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.lorrevo.apps.phraselist.RemoveAdsActivity;

import java.util.ArrayList;
import java.util.List;

import status.StatusRunnable;

public final class RemoveAdsStateCallback implements PurchaseStateCallback {

    public final RemoveAdsActivity activity;

    public RemoveAdsStateCallback(RemoveAdsActivity removeAdsActivity) {
        this.activity = removeAdsActivity;
    }

    public final void refreshLicenseState() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("ad_free_plugin");
        SharedPreferences preferences = ClipboardHelperKt.getAdsPreferences(this.activity);
        BillingManager billingManager = this.activity.billingManager;
        if (billingManager != null) {
            // The price arrives asynchronously in BillingCallbacks.onSkuDetailsResponse, usually
            // after the status text below has already been set.
            billingManager.executeWhenConnected(new SkuDetailsQueryTask(billingManager, skuList, new BillingCallbacks(this, preferences)));
        } else {
            Toast.makeText(this.activity, "BillingManager : null", Toast.LENGTH_LONG).show();
        }
        // The status shows the flag as stored at call time; a license recorded later appears only
        // through the posted status update or a later refresh.
        if (preferences.getBoolean("has_ad_free_license", false)) {
            this.activity.statusText.setText(this.activity.getString(2131886362));
        } else {
            this.activity.statusText.setText(this.activity.getString(2131886342));
        }
    }

    public final void onPurchasesRestored(int i, List<Purchase> list) {
        // A null or empty list changes nothing.
        if (list != null && list.size() > 0) {
            for (Purchase purchase : list) {
                for (String sku : purchase.getSkus()) {
                    if ("ad_free_plugin".equals(sku)) {
                        ClipboardHelperKt.getAdsPreferences(this.activity).edit().putBoolean("has_ad_free_license", true).apply();
                        // Posting to the main looper runs the UI update on the main thread,
                        // whatever thread delivered the purchases. One post is made for each
                        // matching SKU found.
                        new Handler(Looper.getMainLooper()).post(new StatusRunnable(this, i, 2));
                    }
                }
            }
        }
    }
}
