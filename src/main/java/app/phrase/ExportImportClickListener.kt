/*
 * Handles the export and import buttons of ExportImportActivity, chosen by mode: 0 exports and any
 * other value imports. Both paths first check activity.permission. When it is missing, they either
 * show a toast or request it with code 4 and stop there, so the user has to tap again once it is
 * granted. With the permission held, export opens the system picker to create a document, with the
 * result returning under request code 9. Import first shows a confirmation dialog.
 */
package app.phrase

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lorrevo.apps.phraselist.ExportImportActivity
import com.lorrevo.apps.phraselist.R

// インポートやエクスポートを行うリスナー
class ExportImportClickListener(val activity: ExportImportActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {

        when (mode) {
            0 -> {
                // 書き込みの許可を取得
                if (ContextCompat.checkSelfPermission(
                        activity,
                        activity.permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // This returns true after the user has already denied the permission, so in
                    // that case only a toast appears and no new request is made.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            activity.permission
                        )
                    ) {
                        Toast.makeText(
                            activity, activity.getString(R.string.import_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The grant result arrives in the activity's onRequestPermissionsResult
                        // with code 4. Both modes use the same code, so the result alone does not
                        // tell which button asked.
                        ActivityCompat.requestPermissions(
                            activity, arrayOf(activity.permission),
                            4
                        )
                    }

                } else {
                    // パーミッション取得済
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(Intent.EXTRA_TITLE, activity.fileName)
                    }
                    // The URI of the created document comes back through onActivityResult with
                    // request code 9.
                    activity.startActivityForResult(intent, 9)
                }
            }
            else -> {
                // 読み出しの許可を取得
                if (ContextCompat.checkSelfPermission(
                        activity,
                        activity.permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            activity.permission
                        )
                    ) {
                        Toast.makeText(
                            activity, activity.getString(R.string.import_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // This uses the same code 4 as the export branch.
                        ActivityCompat.requestPermissions(
                            activity, arrayOf(activity.permission),
                            4
                        )
                    }

                } else {
                    // パーミッション取得済
                    val builder = AlertDialogBuilder(activity).apply {
                        title = activity.getString(R.string.import_notice_title)
                        message = activity.getString(R.string.import_notice_message)
                        // Request code 8 lets the dialog handler run the import when the positive
                        // button is pressed.
                        setRequestCode(8)
                        positiveButtonText = activity.getString(R.string.import_notice_positive)
                        negativeButtonText = activity.getString(R.string.cancel)
                        cancelable = true
                    }
                    // Nothing is imported at this point; the import waits for the user's answer to
                    // the dialog.
                    builder.show()
                }
            }
        }
    }
}
