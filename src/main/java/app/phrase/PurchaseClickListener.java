/*
 * On click, starts the remove-ads purchase if the billing manager exists, has reported a setup
 * result and has loaded SKU details; otherwise it shows an error toast.
 */
package app.phrase;

import android.view.View;
import android.widget.Toast;

import com.lorrevo.apps.phraselist.RemoveAdsActivity;

public final class PurchaseClickListener implements View.OnClickListener {

    public final RemoveAdsActivity activity;

    public PurchaseClickListener(RemoveAdsActivity removeAdsActivity) {
        this.activity = removeAdsActivity;
    }

    public final void onClick(View view) {
        BillingManager billingManager = this.activity.billingManager;
        // skuDetails is filled in by BillingCallbacks.onSkuDetailsResponse, and lastResponseCode
        // leaves -1 after the first setup callback of any outcome.
        if (billingManager == null || billingManager.lastResponseCode <= -1 || this.activity.skuDetails == null) {
            Toast.makeText(this.activity, "error:BillingManager", Toast.LENGTH_LONG).show();
        } else {
            // Going through executeWhenConnected reconnects first if the connection has dropped
            // since setup.
            billingManager.executeWhenConnected(new BillingFlowTask(billingManager, this.activity.skuDetails));
        }
    }

}
