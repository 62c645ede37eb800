/*
 * Opens list databases for slots 0 and 1, giving each a helper from PhraseDatabaseHelper.provider
 * and that helper's writable database; the purchase-history callback does nothing.
 */
package calendar

import android.content.Context
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import app.phrase.ListDatabase
import app.phrase.PhraseDatabaseHelper

/**
 * The type tells instances apart; every instance opens the same database file.
 */
public open class DatabaseProvider : PurchaseHistoryResponseListener {
    @JvmField
    public val type: Int

    public constructor(type: Int) {
        this.type = type
    }

    private fun ignorePurchaseHistory(result: BillingResult, list: List<*>?) {}

    private fun skipPurchaseHistory(result: BillingResult, list: List<*>?) {}

    /**
     * Returns 1.0 for any x and y.
     */
    public fun scaleFor(x: Float, y: Float): Float {
        return 1.0f
    }

    @Synchronized
    public fun openDatabase(context: Context): ListDatabase {
        val applicationContext = context.applicationContext
        val database = ListDatabase(0)
        // A new ListDatabase is filled in only when its helper or database is null; if both are
        // already set, it is returned as is.
        if (database.helper == null || database.database == null) {
            val helper = PhraseDatabaseHelper.provider.createHelper(applicationContext)
            database.helper = helper
            // The writable handle is fetched inside this synchronized method, so calls on the same
            // provider do not fetch it at once.
            database.database = helper.writableDatabase
        }
        return database
    }

    @Synchronized
    public fun createHelper(context: Context): PhraseDatabaseHelper {
        // The helper is bound to the application context, so the caller's context is not held.
        return PhraseDatabaseHelper(context.applicationContext, "saved_data.db", null, 2)
    }

    @Synchronized
    public fun openSecondaryDatabase(context: Context): ListDatabase {
        val applicationContext = context.applicationContext
        val database = ListDatabase(1)
        if (database.helper == null || database.database == null) {
            val helper = PhraseDatabaseHelper.provider.createHelper(applicationContext)
            database.helper = helper
            database.database = helper.writableDatabase
        }
        return database
    }

    override fun onPurchaseHistoryResponse(result: BillingResult, list: List<PurchaseHistoryRecord>?) {
    }
}
