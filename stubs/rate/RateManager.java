// Stand-in for the rating-prompt helper the app calls as rate.RateManager: it keeps the prompt
// settings as JavaBean properties and hands them on to the android-rate library
// (hotchemi.android.rate.AppRate), which counts launches and shows the dialog.
package rate;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;
import review.RatingRequest;

public final class RateManager {

    private static RateManager instance;

    private final Context context;
    // Defaults as in AppRate.
    private int daysUntilShow = 10;
    private int launchTimesUntilShow = 10;
    private int remindInterval = 1;
    private boolean debug;
    private boolean showNeutralButton = true;
    private RatingRequest callback;

    private RateManager(Context context) {
        this.context = context;
    }

    public static synchronized RateManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new RateManager(app != null ? app : context);
        }
        return instance;
    }

    public int getDaysUntilShow() {
        return daysUntilShow;
    }

    public void setDaysUntilShow(int daysUntilShow) {
        this.daysUntilShow = daysUntilShow;
    }

    public int getLaunchTimesUntilShow() {
        return launchTimesUntilShow;
    }

    public void setLaunchTimesUntilShow(int launchTimesUntilShow) {
        this.launchTimesUntilShow = launchTimesUntilShow;
    }

    public int getRemindInterval() {
        return remindInterval;
    }

    public void setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Whether the dialog has its neutral ("later") button. */
    public boolean getShowNeutralButton() {
        return showNeutralButton;
    }

    public void setShowNeutralButton(boolean showNeutralButton) {
        this.showNeutralButton = showNeutralButton;
    }

    public RatingRequest getCallback() {
        return callback;
    }

    public void setCallback(RatingRequest callback) {
        this.callback = callback;
    }

    /** Applies the settings to AppRate and counts this launch (AppRate.monitor). */
    public void recordLaunch() {
        AppRate.with(context)
                .setInstallDays(daysUntilShow)
                .setLaunchTimes(launchTimesUntilShow)
                .setRemindInterval(remindInterval)
                .setShowLaterButton(showNeutralButton)
                .setDebug(debug)
                .setOnClickButtonListener(callback)
                .monitor();
    }

    /** Shows AppRate's dialog when its conditions are met; true if it was shown. */
    public static boolean showRateDialogIfNeeded(Activity activity) {
        // AppRate needs its instance before the check; make it with the application context.
        AppRate.with(getInstance(activity).context);
        return AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
