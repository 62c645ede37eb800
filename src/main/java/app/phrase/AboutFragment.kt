/*
 * Shows a scrollable about page with six buttons, each given a MainMenuClickListener carrying this
 * fragment and its own number, and handles dialog results sent back through DialogResultCallback.
 * onCreateView inflates the layout and builds the binding by hand, onViewCreated attaches the
 * listeners, and onDestroyView drops the binding, so the binding is only valid between those
 * calls. For request code 0, a dialog result either fills a version line into the dialog, leaves
 * the dialog alone for the three standard buttons, or dismisses it for any other value.
 */
package app.phrase

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.lorrevo.apps.phraselist.R
import databinding.FragmentAboutBinding
import com.lorrevo.apps.phraselist.MyApplication.Companion.applicationContext as appContext

class AboutFragment : Fragment(), DialogResultCallback {

    /**
     * Set in onCreateView and cleared in onDestroyView; the non-null assertions in onViewCreated
     * rely on onCreateView having returned normally first.
     */
    var binding: FragmentAboutBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val root = view as ScrollView
        // id always holds the last ID looked up, so when a lookup returns null the exception below
        // names that exact button; e.g. if about_button_3 is absent, id is about_button_3 when the
        // chain falls through.
        var id = R.id.about_button_1
        val aboutButton1 = ViewBindings.findChildViewById<Button>(view, id)
        if (aboutButton1 != null) {
            id = R.id.about_button_2
            val aboutButton2 = ViewBindings.findChildViewById<Button>(view, id)
            if (aboutButton2 != null) {
                id = R.id.about_button_3
                val aboutButton3 = ViewBindings.findChildViewById<Button>(view, id)
                if (aboutButton3 != null) {
                    id = R.id.about_button_4
                    val aboutButton4 = ViewBindings.findChildViewById<Button>(view, id)
                    if (aboutButton4 != null) {
                        id = R.id.about_button_5
                        val aboutButton5 = ViewBindings.findChildViewById<Button>(view, id)
                        if (aboutButton5 != null) {
                            id = R.id.about_button_6
                            val aboutButton6 = ViewBindings.findChildViewById<Button>(view, id)
                            if (aboutButton6 != null) {
                                binding = FragmentAboutBinding(
                                    root,
                                    aboutButton1,
                                    aboutButton2,
                                    aboutButton3,
                                    aboutButton4,
                                    aboutButton5,
                                    aboutButton6
                                )
                                return root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The numbers do not follow layout order: button 6 gets 1, button 3 gets 2, button 1 gets
        // 3, button 5 gets 4, button 4 gets 5 and button 2 gets 0.
        binding!!.aboutButton6.setOnClickListener(MainMenuClickListener(this, 1))
        binding!!.aboutButton3.setOnClickListener(MainMenuClickListener(this, 2))
        binding!!.aboutButton1.setOnClickListener(MainMenuClickListener(this, 3))
        binding!!.aboutButton5.setOnClickListener(MainMenuClickListener(this, 4))
        binding!!.aboutButton4.setOnClickListener(MainMenuClickListener(this, 5))
        binding!!.aboutButton2.setOnClickListener(MainMenuClickListener(this, 0))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep the destroyed view hierarchy
        // while it outlives its view.
        binding = null
    }

    override fun onDialogResult(
        key: String,
        requestCode: Int,
        result: Bundle,
        dialog: Dialog?,
        params: Bundle?
    ) {
        // The int under "result_bundle" picks the action; a missing key reads as 0, which is none
        // of the button constants and so falls to the dismissing else branch.
        if (requestCode == 0) {
            val which: Int = result.getInt("result_bundle")
            when (which) {
                // version dialog: fill in the installed version
                -100 -> {
                    // Requires a non-null dialog whose layout contains dlg_text, since the result
                    // is cast to a non-null TextView.
                    val textView = dialog?.findViewById<View>(R.id.dlg_text) as TextView
                    val packageInfo = appContext().packageManager
                        .getPackageInfo(appContext().packageName, 0)
                    // For versionName 2.1 and versionCode 21 this reads "Version : 2.1 (r21)".
                    textView.text = "Version : ${packageInfo.versionName} (r${packageInfo.versionCode})"
                }
                // Positive, negative and neutral results need no action here.
                DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_POSITIVE -> {
                }
                else -> dialog?.dismiss()
            }
        }
    }

    /**
     * Nothing is done when a dialog is dismissed without a result.
     */
    override fun onDialogDismissed(key: String) {
    }
}
