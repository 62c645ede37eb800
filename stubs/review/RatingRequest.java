// Stand-in for the rating-dialog button handler the app uses as review.RatingRequest: the
// android-rate library itself opens the store page on "rate now", so this only logs and keeps the
// last button pressed (DialogInterface.BUTTON_POSITIVE, _NEUTRAL or _NEGATIVE).
package review;

import android.util.Log;

import hotchemi.android.rate.OnClickButtonListener;

public class RatingRequest implements OnClickButtonListener {

    /** No button pressed yet. */
    public static final int NONE = 0;

    private volatile int lastButton = NONE;

    public RatingRequest() {
    }

    @Override
    public void onClickButton(int which) {
        lastButton = which;
        Log.d("RatingRequest", "rate dialog button " + which);
    }

    /** For tests: the last button pressed, or NONE. */
    public int getLastButton() {
        return lastButton;
    }
}
