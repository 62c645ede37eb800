/*
 * Reacts to taps on phrase list rows. With actionType 0, a row of data type 1 has its text copied
 * to the clipboard and optionally announced in a toast. The text is then handed back as the
 * activity result when MainActivity was opened for keyboard intercept; otherwise the activity is
 * finished if the finish-list preference is on. Any other actionType opens a dialog with request
 * code 4 whose bundle carries the row's id under key "0" and its data type under "1", which
 * PhraseListFragment2.onDialogResult reads back.
 */
package app.phrase

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.lorrevo.apps.phraselist.MainActivity
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.MyApplication as AppContext

class PhraseActionHandler(
    val fragment: PhraseListFragment2,
    val actionType: Int
) : callback.ItemCallback {

    override operator fun invoke(o: Any?): Any? {
        // The argument must be an Int adapter position into fragment.entries; a null or non-Int
        // argument throws here.
        val adapterPosition = o as Int
        // 0: click, any other value: long click
        when (actionType) {
            0 -> {
                // 項目タッチ時の処理

                if (fragment.entries[adapterPosition].dataType == 1) {//TODO:定数
                    val phraseListModel = fragment.entries[adapterPosition]
                    val text = phraseListModel.dataContent

                    // クリップボードにコピー
                    val clip = ClipData.newPlainText("examplecom_clip", text)
                    val cm = AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(clip)

                    // クリップボードにコピーしたことを通知
                    var shortText = text?.substring(0, if (text.length > 20) 20 else text.length)
                    if ((text?.length ?: 0) > 20) {
                        shortText = shortText + "..."
                    }
                    // Check preferences;
                    val prefs = getDefaultPreferences(
                        AppContext.get()
                    )
                    // The toast is shown unless the preference is set off; the default comes from
                    // the global_true string resource.
                    if (prefs.getBoolean(
                            fragment.getString(R.string.sp_key_show_toast),
                            java.lang.Boolean.parseBoolean(fragment.getString(R.string.global_true))
                        )
                    ) {
                        Toast.makeText(
                            fragment.context, fragment
                                .getString(R.string.coppied_to_clip_str) + " : " + shortText,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // sendIntent if you can replace keyboard.
                    if ((fragment.activity as MainActivity).fromKeyboardIntercept) {
                        // The full text, not the preview, goes back under "replace_key" before the
                        // activity closes.
                        val intent = Intent()
                        intent.putExtra("replace_key", text)
                        val mainActivity = fragment.activity as MainActivity
                        mainActivity.setResult(Activity.RESULT_OK, intent)
                        mainActivity.finish()
                    } else {
                        val prefsex = getDefaultPreferences(
                            AppContext.get()
                        )
                        if (prefsex.getBoolean(
                                fragment.getString(R.string.sp_key_finish_list),
                                java.lang.Boolean.parseBoolean(fragment.getString(R.string.global_false))
                            )
                        ) {
                            // Without an activity the result is null instead of Unit.
                            fragment.activity?.finish() ?: return null
                        }
                    }
                }
            }
            else -> {
                val bundle = Bundle()
                // A missing id is stored as -1.
                bundle.putInt(0.toString(), fragment.entries[adapterPosition].id ?: -1)
                bundle.putInt(1.toString(), fragment.entries[adapterPosition].dataType)
                // Rows of other data types get a menu with one empty item.
                var itemNames = arrayOf("")
                if (fragment.entries[adapterPosition].dataType == 1) {//TODO:定数
                    itemNames =
                        arrayOf(
                            fragment.getString(R.string.list_btn_edit),
                            fragment.getString(R.string.list_btn_copy),
                            fragment.getString(R.string.list_btn_delete)
                        )
                }

                (AlertDialogBuilder(fragment)).apply {
                    title = fragment.getString(R.string.menu_title)
                    items = itemNames
                    // Request code 4 selects the branch in onDialogResult that turns the chosen
                    // index into a follow-up dialog.
                    setRequestCode(4)
                    this.bundle(bundle)
                    positiveBtn = true
                    negativeBtn = true
                    show()
                }
            }
        }

        // Every path returns Unit except the finish case without an activity.
        return Unit
    }
}
