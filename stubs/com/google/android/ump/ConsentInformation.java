// Stand-in for UMP's ConsentInformation: there is no consent server, so an info update always
// succeeds with status NOT_REQUIRED, after which ads may be requested. reset() forgets it again.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    /** Consent status values, as in UMP. */
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;
    private int updateRequestCount;

    ConsentInformation() {
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    public synchronized boolean canRequestAds() {
        return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }

    /** Answers on the calling thread: the status becomes NOT_REQUIRED and success is reported. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Activity and params are ignored; the real call sends them to the consent server and
        // answers later.
        synchronized (this) {
            updateRequestCount++;
            consentStatus = ConsentStatus.NOT_REQUIRED;
        }
        if (successListener != null) {
            successListener.onConsentInfoUpdateSuccess();
        }
    }

    /** Back to UNKNOWN: ads may not be requested until the next update. */
    public synchronized void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        updateRequestCount = 0;
    }

    /** For tests: update requests since creation or the last reset(). */
    public synchronized int getUpdateRequestCount() {
        return updateRequestCount;
    }
}
