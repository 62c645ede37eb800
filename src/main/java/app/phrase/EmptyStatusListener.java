package app.phrase;

/**
 * Result listener that deliberately ignores the result.
 */
public final class EmptyStatusListener implements consent.ResultListener {

    public EmptyStatusListener() {
    }

    @Override
    public final void onFormLoadResult(consent.BillingResult2 billingResult2) {
    }

}
