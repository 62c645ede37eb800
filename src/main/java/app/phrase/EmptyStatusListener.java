package app.phrase;

/**
 * Result listener that deliberately ignores the result.
 */
public final class EmptyStatusListener implements results.ResultListener {

    public EmptyStatusListener() {
    }

    @Override
    public final void onResult(results.BillingResult2 billingResult2) {
    }

}
