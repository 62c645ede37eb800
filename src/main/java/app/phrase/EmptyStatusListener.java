/*
 * A consent form dismissal listener that ignores the outcome, including any FormError.
 */
package app.phrase;

public final class EmptyStatusListener implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {

    public EmptyStatusListener() {
    }

    @Override
    public final void onConsentFormDismissed(com.google.android.ump.FormError formError) {
    }

}
