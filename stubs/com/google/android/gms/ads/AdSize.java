// Stand-in for Google Mobile Ads' AdSize: a banner size in dp, with the fixed sizes the app picks
// and an anchored adaptive size whose height is worked out from the given width.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    /** Width that fills the screen. */
    public static final int FULL_WIDTH = -1;
    /** Height that the ad picks from the screen height. */
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Keeps the 320x50 proportion for the given width, at least 50 dp and at most 90 dp, nor more
     * than 15% of the screen height where the context tells it; e.g. 392 dp gives 392x61.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.round(width * 50f / 320f);
        int max = 90;
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics != null && metrics.density > 0 && metrics.heightPixels > 0) {
                int screenCap = (int) (metrics.heightPixels / metrics.density * 0.15f);
                if (screenCap >= 50) {
                    max = Math.min(max, screenCap);
                }
            }
        }
        height = Math.max(50, Math.min(max, height));
        return new AdSize(width, height);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize size = (AdSize) other;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return (width == FULL_WIDTH ? "FULL_WIDTH" : String.valueOf(width)) + "x"
                + (height == AUTO_HEIGHT ? "AUTO_HEIGHT" : String.valueOf(height));
    }
}
