/*
 * Gathers a dialog's settings into one Bundle and passes that Bundle to a new AlertDialogFragment
 * on show. Each delegated property reads and writes its own key in the Bundle, so setting title is
 * the same as putting "title". setRequestCode and bundle write into the same Bundle. Every setter
 * has to be called before show, because show hands the Bundle over as the fragment's arguments.
 */
package app.phrase

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Collects AlertDialogFragment's arguments and shows it, with the fragment as its target (or the
 * activity as its listener). The result comes back with the request code.
 */
@Suppress("DEPRECATION")
class AlertDialogBuilder private constructor(private val fragment: Fragment?, private val activity: FragmentActivity?) {

    constructor(fragment: Fragment) : this(fragment, null)

    constructor(activity: FragmentActivity) : this(null, activity)

    private val arguments = Bundle()

    /**
     * The delegate keeps nothing itself. getValue casts whatever is stored under the key, so a
     * missing key reads as null. setValue lets bundleOf choose the put by the value's runtime
     * type.
     */
    private fun <T> argument(key: String) = object : ReadWriteProperty<Any?, T?> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>) = arguments.get(key) as T?
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = arguments.putAll(bundleOf(key to value))
    }

    var title: String? by argument("title")
    var message: String? by argument("message")
    var items: Array<String>? by argument("items")
    var positiveButtonText: String? by argument("positive_label")
    var negativeButtonText: String? by argument("negative_label")
    var layoutId: Int? by argument("custom_view_id")
    var cancelable: Boolean? by argument("cancelable")

    // Set by callers but read by nothing in the dialog.
    var positiveBtn = false
    var negativeBtn = false
    var customLayout = false
    var isListDialog = false

    fun setRequestCode(code: Int) = arguments.putInt("request_code", code)
    fun bundle(params: Bundle?) = arguments.putBundle("params", params)
    fun shouldDismissWhenClickedPositiveButton(value: Boolean) {}
    fun setShowPositiveButtonOnFirst(value: Boolean) {}

    fun show() {
        val dialog = AlertDialogFragment()
        dialog.arguments = arguments
        if (fragment != null) {
            // getInt gives 0 when setRequestCode was never called, so the result then comes back
            // with request code 0.
            dialog.setTargetFragment(fragment, arguments.getInt("request_code"))
            dialog.show(fragment.parentFragmentManager, null)
        } else {
            // Reached only through the activity constructor, which leaves fragment null and sets
            // activity.
            dialog.show(activity!!.supportFragmentManager, null)
        }
    }
}
