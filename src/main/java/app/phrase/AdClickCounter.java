/*
 * Tracks ad-open events in shared preferences to spot repeated ad clicks within a short time
 * window, and does nothing when the ad-free flag is set. Each open either starts a new window,
 * resetting the count to 1, or raises the count. Once the count reaches the configured maximum, it
 * stamps the last-clicked time and increments a hidden-times counter. All state lives in the
 * preferences, so it carries across instances and restarts.
 */
package app.phrase;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;

public final class AdClickCounter extends AdListener {

    public final boolean adFree;
    public final SharedPreferences preferences;
    public final AdManager adsHost;

    public AdClickCounter(boolean adFree, SharedPreferences preferences, AdManager adsHost) {
        this.adFree = adFree;
        this.preferences = preferences;
        this.adsHost = adsHost;
    }

    public void onAdLoaded() {
        super.onAdLoaded();
    }

    // Counts ad clicks within a time window and records when ads should be hidden
    public void onAdOpened() {
        super.onAdOpened();
        if (this.adFree) {
            return;
        }
        long clickTime = System.currentTimeMillis();
        long firstClickTime = this.preferences.getLong("ads_first_clicked_time", 0);
        // Integer division truncates, so 119 seconds counts as 1 minute and 200000 ms counts as 3.
        // Because the stored first-click time defaults to 0, the very first click gives a huge
        // minute count and always starts a new window.
        long minutes = (clickTime - firstClickTime) / 1000 / 60;
        long countMinutes = this.preferences.getLong("remote_config_all_adsClickCountMinutes", 2);
        if (minutes >= countMinutes) {
            this.preferences.edit().putLong("ads_first_clicked_time", clickTime).apply();
            this.preferences.edit().putInt("ads_clicked_count", 1).apply();
            return;
        }

        // The default of 1 matches the value written when a window starts. For example, a second
        // click inside the window gives 2, which meets the default maximum of 2.
        int count = this.preferences.getInt("ads_clicked_count", 1);
        count ++;
        this.preferences.edit().putInt("ads_clicked_count", count).apply();

        if (count >= this.preferences.getLong("remote_config_all_adsMaxClickTimes", 2)){
            this.preferences.edit().putLong("ads_last_clicked_time", clickTime).apply();
            long times = this.preferences.getLong("ads_hidden_times", 0) + 1;
            this.preferences.edit().putLong("ads_hidden_times", times).apply();
        }

    }

}
