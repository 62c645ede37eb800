package status;

import app.phrase.RemoveAdsStateCallback;

/**
 * Shows on the ad-removal screen that the ad-free licence is owned; posted to the main thread
 * after a purchase of it is restored or acknowledged.
 */
public final class StatusRunnable implements Runnable {

    public final RemoveAdsStateCallback callback;
    public final int responseKind;
    public final int kind;

    public StatusRunnable(RemoveAdsStateCallback callback, int responseKind, int kind) {
        this.callback = callback;
        this.responseKind = responseKind;
        this.kind = kind;
    }

    @Override
    public void run() {
        // This changes views, so it must run on the main thread.
        this.callback.activity.statusText.setText(this.callback.activity.getString(2131886362));
        // A dash replaces the price, since the licence is already owned and there is nothing left
        // to buy.
        this.callback.activity.priceText.setText("-");
    }
}
