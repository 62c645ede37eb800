package databinding

import android.widget.Button
import android.widget.ScrollView

/**
 * The about tab's views (fragment_about), looked up by AboutFragment.
 */
class FragmentAboutBinding(
    val root: ScrollView,
    val aboutButton1: Button,
    val aboutButton2: Button,
    val aboutButton3: Button,
    val aboutButton4: Button,
    val aboutButton5: Button,
    val aboutButton6: Button
)
