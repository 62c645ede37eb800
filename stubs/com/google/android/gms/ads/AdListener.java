// Stand-in for Google Mobile Ads' AdListener: ad events a banner reports; all do nothing unless
// overridden.
package com.google.android.gms.ads;

/**
 * Google's AdListener also has onAdFailedToLoad and onAdClosed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
