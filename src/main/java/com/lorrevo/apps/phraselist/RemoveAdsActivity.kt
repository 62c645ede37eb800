package com.lorrevo.apps.phraselist

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.phrase.BillingManager
import app.phrase.PurchaseClickListener
import app.phrase.RemoveAdsStateCallback
import com.android.billingclient.api.SkuDetails

/**
 * Shows whether the ad-free licence is owned and its price, and starts its purchase.
 */
class RemoveAdsActivity : AppCompatActivity() {

    /**
     * These stay null until billing answers. skuDetails and price are filled only once product
     * details arrive.
     */
    @JvmField var billingManager: BillingManager? = null
    @JvmField var skuDetails: SkuDetails? = null
    @JvmField var price: String? = null
    lateinit var priceText: TextView
    lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_ads)
        // These views are looked up before the BillingManager is created, because its callback
        // writes into them.
        statusText = findViewById(R.id.remove_ads_status_text)
        priceText = findViewById(R.id.remove_ads_price_text)
        findViewById<Button>(R.id.remove_ads_purchase_button).setOnClickListener(PurchaseClickListener(this))
        // Once billing is set up, RemoveAdsStateCallback shows the licence state and the price.
        billingManager = BillingManager(this, RemoveAdsStateCallback(this))
    }
}
