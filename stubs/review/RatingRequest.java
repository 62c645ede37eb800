// Stand-in for the rating-dialog button handler the app uses as review.RatingRequest: the
// android-rate library itself opens the store page on "rate now", so this only logs the button.
package review;

import android.util.Log;

import hotchemi.android.rate.OnClickButtonListener;

public class RatingRequest implements OnClickButtonListener {

    @Override
    public void onClickButton(int which) {
        Log.d("RatingRequest", "rate dialog button " + which);
    }
}
