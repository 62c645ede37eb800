/*
 * Builds an AlertDialog entirely from its arguments bundle (title, message, items, button labels,
 * cancelability, icon and an optional custom view) and reports outcomes to a DialogResultCallback.
 * onAttach resolves that callback from the target fragment or else the hosting activity, and
 * onDetach clears it, so every report is guarded by a null check. Item and button clicks go
 * through a DialogClickListener and the show event through a DialogShowListener, both given this
 * fragment; cancelling sends only the tag through onDialogDismissed.
 */
package app.phrase

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lorrevo.apps.phraselist.R

class AlertDialogFragment() : DialogFragment() {
    /**
     * Set in onAttach and nulled in onDetach; each use copies it to a local so the null check
     * covers the call.
     */
    @JvmField var listener: DialogResultCallback? = null

    /**
     * Prefers the "request_code" argument; only when that key is absent does it return the target
     * request code set with setTargetFragment.
     */
    fun getRequestCode(): Int {
        if (requireArguments().containsKey("request_code")) {
            return requireArguments().getInt("request_code")
        } else {
            return targetRequestCode // fallback
        }
    }

    override fun dismiss() {
        // errors while dismissing are ignored
        try {
            super.dismiss()
        } catch (ex: Exception) {
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }
    /**
     * Cancelling notifies the listener with the tag only.
     */
    override fun onCancel(dialog: DialogInterface) {
        val ll = listener
        if (ll != null) {
            ll.onDialogDismissed(tag ?: "")
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cl = DialogClickListener(this)
        // The dedicated dialog style is used only on API level 35 or newer in night mode; a
        // missing context counts as uiMode 0, which is not night.
        @SuppressLint("NewApi")
        val theme: AlertDialog.Builder =
            if (((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) &&
                    ((getContext()?.getResources()?.configuration?.uiMode ?: 0) and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert_DialogFix)
            } else {
                AlertDialog.Builder(requireActivity())
            }
        val immediateShowTitle = requireArguments().getString("title")
        if (TextUtils.isEmpty(immediateShowTitle) == false) {
            theme.setTitle(immediateShowTitle)
        }
        val immediateShowMessage = requireArguments().getString("message")
        if (TextUtils.isEmpty(immediateShowMessage) == false) {
            theme.setMessage(immediateShowMessage)
        }
        val immediateShowItemsArray = requireArguments().getStringArray("items")
        // A null or empty items array adds no list.
        if (immediateShowItemsArray != null && immediateShowItemsArray.size != 0) {
            theme.setItems(immediateShowItemsArray, cl)
        }
        val positive =
            if (requireArguments().getString("positive_label") == null) {
                null
            } else {
                requireArguments().getString("positive_label")
            }
        val negative =
            if (requireArguments().getString("negative_label") == null) {
                null
            } else {
                requireArguments().getString("negative_label")
            }
        val neutral =
            if (requireArguments().getString("neutral_label") == null) {
                null
            } else {
                requireArguments().getString("neutral_label")
            }
        // A null or empty label leaves its button out, so a dialog may show none, some or all
        // three buttons.
        if (TextUtils.isEmpty(positive) == false) {
            theme.setPositiveButton(positive, cl)
        }
        if (TextUtils.isEmpty(negative) == false) {
            theme.setNegativeButton(negative, cl)
        }
        if (TextUtils.isEmpty(neutral) == false) {
            theme.setNeutralButton(neutral, cl)
        }
        // A missing "cancelable" key reads as false, so the dialog cannot be cancelled unless the
        // caller sets it.
        setCancelable(requireArguments().getBoolean("cancelable"))
        if (requireArguments().getBoolean("app_icon")) {
            theme.setIcon(R.mipmap.sym_def_app_icon)
        }
        // 0, which is also what a missing key reads as, means no custom view.
        val customView = requireArguments().getInt("custom_view_id")
        if (customView != 0) {
            val view = requireActivity()
                .layoutInflater
                .inflate(customView, null)
            theme.setView(view)
            val id = requireArguments().getInt("button_id_on_custom_view")
            // When a trigger button ID is given, clicking it sends the "params" bundle (or an
            // empty bundle) as the result with null params, then dismisses the dialog whether or
            // not a listener is attached.
            if (id != 0) {
                view.findViewById<View>(id).setOnClickListener {
                    val ll = listener
                    if (ll != null) {
                        val reqCode: Int = getRequestCode()
                        ll.onDialogResult(
                            tag ?: "",
                            reqCode,
                            requireArguments().getBundle("params") ?: Bundle.EMPTY,
                            dialog,
                            null
                        )
                    }
                    dialog?.dismiss()
                }
            }
        }
        val d = theme.create()
        d.setOnShowListener(DialogShowListener(this))
        return d
    }
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws IllegalStateException unless there is a target fragment or an activity
        // implementing DialogResultCallback; when both exist the target fragment wins and is cast
        // directly to the callback type.
        check(!((targetFragment == null) && ((activity == null) || (activity !is DialogResultCallback))))
        listener = ((targetFragment ?: activity) as DialogResultCallback)
    }
}
