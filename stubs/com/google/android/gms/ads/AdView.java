// Stand-in for Google Mobile Ads' AdView: a banner view that never reaches an ad server. It keeps
// the unit id, size and listener it is given, counts loadAd calls (each reports onAdLoaded to the
// listener at once) and records pause/resume/destroy so tests can see the activity reached it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private int loadCount;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Like the real view, the unit id can be set only once. */
    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Counts the load; like the real view it needs a size and unit id first. A destroyed view
     * ignores the call. No ad content is fetched or drawn.
     */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        // The real view reports onAdLoaded only after an ad arrives from the network, and
        // onAdFailedToLoad otherwise.
        loadCount++;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        paused = false;
    }

    // Observable state for tests.

    public int getLoadCount() {
        return loadCount;
    }


    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
