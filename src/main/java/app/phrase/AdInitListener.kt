/*
 * Receives the ads SDK's initialization-complete callback and ignores the reported status.
 */
package app.phrase

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
    }
}
