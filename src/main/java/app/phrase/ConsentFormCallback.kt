package app.phrase

import consent.BillingResult2
import consent.ResultListener
import logging.Logger

/**
 * A handler to ultimately display the ads if needed
 *
 */
class ConsentFormCallback(
    val adManager: AdManager,
    val key: String,
    val explicit: Boolean
) : ResultListener {

    /**
     * A load error is only logged; the banner still loads and the request flag is still cleared.
     */
    override fun onFormLoadResult(formError: BillingResult2?) {
        if (formError != null) {
            Logger.log("gdpr", String.format("loadAndShowConsent failed: %s: %s", formError.code, formError.message))
        }

        // fails if the consent information has not been set up yet
        AdManager.consentInformation.consentStatus
        adManager.loadBannerAd(key, explicit)
        // Cleared last so another consent request can start only after this one has finished.
        adManager.consentRequested = false
    }
}
