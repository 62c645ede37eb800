package app.phrase

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import logging.Logger

/**
 * A handler to ultimately display the ads if needed
 *
 */
class ConsentFormCallback(
    val adManager: AdManager,
    val key: String,
    val explicit: Boolean
) : ConsentForm.OnConsentFormDismissedListener {

    /**
     * A load error is only logged; the banner still loads and the request flag is still cleared.
     */
    override fun onConsentFormDismissed(formError: FormError?) {
        if (formError != null) {
            Logger.log("gdpr", String.format("loadAndShowConsent failed: %s: %s", formError.errorCode, formError.message))
        }

        // fails if the consent information has not been set up yet
        AdManager.consentInformation.consentStatus
        adManager.loadBannerAd(key, explicit)
        // Cleared last so another consent request can start only after this one has finished.
        adManager.consentRequested = false
    }
}
