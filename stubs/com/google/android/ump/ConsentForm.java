// Stand-in for UMP's ConsentForm, for its dismissed listener: told when loading and showing the
// consent form has finished, with the error or null.
package com.google.android.ump;

/**
 * The real one also has show().
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
