package app.phrase

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Collects AlertDialogFragment's arguments and shows it, with the fragment as its target (or the
 * activity as its listener). The result comes back with the request code under every name the
 * callers use for it; the several names of one argument all write the same key.
 */
@Suppress("DEPRECATION")
class AlertDialogBuilder private constructor(private val fragment: Fragment?, private val activity: FragmentActivity?) {

    constructor(fragment: Fragment) : this(fragment, null)

    constructor(activity: FragmentActivity) : this(null, activity)

    private val arguments = Bundle()

    private fun <T> argument(key: String) = object : ReadWriteProperty<Any?, T?> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>) = arguments.get(key) as T?
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = arguments.putAll(bundleOf(key to value))
    }

    @set:JvmName("title") var title: String? by argument("title")
    var message: String? by argument("message")
    @set:JvmName("items") var items: Array<String>? by argument("items")
    @set:JvmName("positiveButtonText") var positiveButtonText: String? by argument("positive_label")
    var positiveBtnStr: String? by argument("positive_label")
    @set:JvmName("positiveButton") var positiveButton: String? by argument("positive_label")
    @set:JvmName("negativeButtonText") var negativeButtonText: String? by argument("negative_label")
    var negativeBtnStr: String? by argument("negative_label")
    @set:JvmName("negativeButton") var negativeButton: String? by argument("negative_label")
    var layoutId: Int? by argument("custom_view_id")
    var view: Int? by argument("custom_view_id")
    var layoutResId: Int? by argument("custom_view_id")
    @set:JvmName("cancelable") var cancelable: Boolean? by argument("cancelable")
    @set:JvmName("isCancelable") var isCancelable: Boolean? by argument("cancelable")

    // Set by callers but read by nothing in the dialog.
    var positiveBtn = false
    var negativeBtn = false
    var customLayout = false
    var isListDialog = false

    fun setTitle(text: String) { title = text }
    fun setTitleText(text: String) { title = text }
    fun setMessageText(text: String) { message = text }
    fun setItems(list: Array<String>) { items = list }
    fun setPositiveButton(text: String) { positiveButton = text }
    fun setPositiveButtonText(text: String) { positiveButton = text }
    fun setNegativeButton(text: String) { negativeButton = text }
    fun setNegativeButtonText(text: String) { negativeButton = text }
    fun setDialogLayoutId(id: Int) { layoutId = id }
    fun setCancelable(value: Boolean) { cancelable = value }
    fun setRequestCode(code: Int) = arguments.putInt("request_code", code)
    fun setDialogId(code: Int) = setRequestCode(code)
    fun setDialogType(code: Int) = setRequestCode(code)
    fun setPositiveButtonStyle(code: Int) = setRequestCode(code)
    fun bundle(params: Bundle?) = arguments.putBundle("params", params)
    fun setUserData(params: Bundle?) = bundle(params)
    fun setArgs(params: Bundle?) = bundle(params)
    fun shouldDismissWhenClickedPositiveButton(value: Boolean) {}
    fun setShowPositiveButtonOnFirst(value: Boolean) {}

    fun show() {
        val dialog = AlertDialogFragment()
        dialog.arguments = arguments
        if (fragment != null) {
            dialog.setTargetFragment(fragment, arguments.getInt("request_code"))
            dialog.show(fragment.parentFragmentManager, null)
        } else {
            dialog.show(activity!!.supportFragmentManager, null)
        }
    }

    fun showDialog() = show()

    fun create() = show()
}
