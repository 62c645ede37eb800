package callbacks;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorrevo.apps.phraselist.MainActivity;

import java.util.List;

import app.phrase.BillingManager;
import app.phrase.ClipboardHelperKt;
import app.phrase.PurchaseQueryTask;
import app.phrase.PurchaseStateCallback;
import app.phrase.SkuDetailsQueryTask;

/**
 * Hands billing answers on to their owner: purchase queries to the owner's BillingManager, product
 * details to the SkuDetailsQueryTask's listener, and restored purchases to MainActivity, which
 * then hides the ads when the ad-free licence is among them. value is the caller's tag (or the
 * request time).
 */
public final class ConsentCallback implements PurchasesResponseListener, SkuDetailsResponseListener, PurchaseStateCallback {

    public final Object owner;
    public final long value;

    public ConsentCallback(Object owner, long value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // A query started by a PurchaseQueryTask answers through that task's manager. Any other
        // owner must itself be a BillingManager, or the cast throws.
        BillingManager billingManager = this.owner instanceof PurchaseQueryTask
                ? ((PurchaseQueryTask) this.owner).billingManager : (BillingManager) this.owner;
        billingManager.processPurchaseResult(billingResult.getResponseCode(), list);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        ((SkuDetailsQueryTask) this.owner).listener.onSkuDetailsResponse(billingResult, list);
    }

    @Override
    public void onPurchasesRestored(int i, List<Purchase> list) {
        // Only a MainActivity owner can receive restored purchases. Any other owner fails this
        // cast.
        MainActivity activity = (MainActivity) this.owner;
        for (Purchase purchase : list) {
            // Each matching purchase stores the licence flag. The visibility update is posted to
            // the main looper so it touches views on the UI thread, whatever thread delivers this
            // result.
            if (purchase.getSkus().contains("ad_free_plugin")) {
                ClipboardHelperKt.getAdsPreferences(activity).edit().putBoolean("has_ad_free_license", true).apply();
                new Handler(Looper.getMainLooper()).post(() -> activity.getAdsManager().updateAdVisibility());
            }
        }
    }

    /**
     * MainActivity shows the stored licence state itself through AdManager.updateAdVisibility.
     */
    @Override
    public void refreshLicenseState() {
    }
}
