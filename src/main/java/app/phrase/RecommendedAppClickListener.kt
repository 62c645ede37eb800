package app.phrase

import android.content.Intent
import android.net.Uri
import android.view.View
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.RecommendedAppActivity

/**
 * Opens the store page of the recommended app at index (0 to 2) of R.array.recommended_app_ids.
 */
class RecommendedAppClickListener(val activity: RecommendedAppActivity, val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // index must be below the array's length, or this throws. The market scheme opens the
        // store app.
        val appId = activity.resources.getStringArray(R.array.recommended_app_ids)[index]
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId")))
    }
}
