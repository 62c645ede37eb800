/*
 * Reacts to taps on rows of PhraseListFragment's list. A mode of 0 means a short click, and any
 * other mode means a long click. A short click on a phrase (dataType 1) copies it to the
 * clipboard, may show a toast, and then either returns the phrase to the activity's caller or may
 * finish the app. A short click on a folder (dataType 0) moves the fragment into that folder and
 * updates its list, breadcrumbs and buttons. A long click opens a list dialog whose bundle carries
 * the item's id and type.
 */
package app.phrase

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import callback.ItemCallback
import com.lorrevo.apps.phraselist.MainActivity
import com.lorrevo.apps.phraselist.MyApplication
import com.lorrevo.apps.phraselist.R

import java.lang.Boolean.parseBoolean

class ItemActionHandler(val fragment: PhraseListFragment, val mode: Int) : ItemCallback {

    override fun invoke(position: Any?): Unit {
        when (mode) {
            0 -> { // onItemClick
                // The callback argument is untyped, so anything other than an Int index throws
                // ClassCastException.
                val index = position as Int

                val phraseType = fragment.items[index].dataType
                val phraseKey = fragment.items[index].dataContent
                if (phraseType == 1) {
                    val clip = ClipData.newPlainText("examplecom_clip", phraseKey)
                    val clipboard = MyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(clip)
                    // The preview keeps at most 20 characters, but "..." is added only above 30.
                    // Example: a 25-character phrase shows 20 characters with no ellipsis, and a
                    // 40-character one shows 20 followed by "...".
                    var headLetters = phraseKey?.substring(0, if (phraseKey.length > 20) 20 else phraseKey.length)
                    if ((phraseKey?.length ?: 0) > 30) headLetters = "$headLetters..."
                    // When the user has not set the preference, the default comes from a string
                    // resource parsed as a boolean, so any text other than "true" counts as false.
                    val allowLongerToast = getDefaultPreferences(MyApplication.appContext).getBoolean(fragment.getString(R.string.show_toast_when_item_is_selected), parseBoolean(fragment.getString(R.string.show_toast_when_item_is_selected_default)))
                    if (allowLongerToast) Toast.makeText(fragment.context, fragment.getString(R.string.clipped_toast_text) + " : " + headLetters, Toast.LENGTH_SHORT).show()

                    // When the activity was opened to supply text, the phrase goes back under
                    // "replace_key" with RESULT_OK and the activity closes whatever the finish
                    // preference says.
                    if ((fragment.activity as MainActivity).fromKeyboardIntercept) {
                        val result = Intent()
                        result.putExtra("replace_key", phraseKey)
                        (fragment.activity as MainActivity).setResult(Activity.RESULT_OK, result)
                        (fragment.activity as MainActivity).finish()
                    } else {
                        val allowFinishAppWhenSelected = getDefaultPreferences(MyApplication.appContext).getBoolean(fragment.getString(R.string.finish_app_when_phrase_is_selected), parseBoolean(fragment.getString(R.string.finish_app_when_phrase_is_selected_default)))
                        if (allowFinishAppWhenSelected) (fragment.activity as MainActivity).finish()
                    }

                } else if (fragment.items[index].dataType == 0) {
                    // Renumbering runs on the current list before the folder's contents replace
                    // it.
                    fragment.renumberItems()
                    // The fragment falls back to -10 when the folder has no id.
                    fragment.currentDirectoryId = fragment.items[index].id ?: -10
                    fragment.currentDirectoryName = fragment.items[index].dataContent ?: ""
                    (fragment.activity as MainActivity).currentDirectory = fragment.currentDirectoryId
                    // The parent id is stored for later up-navigation.
                    fragment.parentDirectoryId = fragment.items[index].parentFolderId
                    // The fragment's items are reloaded first, and then the adapter is notified to
                    // redraw.
                    fragment.loadPhrases(fragment.currentDirectoryId)
                    fragment.adapter?.notifyDataSetChanged()

                    val bm = fragment.breadcrumbsManager
                    // The breadcrumb text grows as "name / " segments, one per level entered.
                    bm.breadcrumbsText = "${bm.breadcrumbsText}${fragment.currentDirectoryName} / "

                    fragment.upDirectoryButton.visibility = View.VISIBLE

                    // binding!! throws if the fragment's view has already been destroyed.
                    fragment.binding!!.fabAddItem.visibility = View.VISIBLE
                }
            }
            else -> { // onItemLongClick

                val index = position as Int
                val args = Bundle()
                // The bundle keys are "0" for the item id (-1 when null) and "1" for the data
                // type.
                args.putInt(0.toString(), fragment.items[index].id ?: -1)
                args.putInt(1.toString(), fragment.items[index].dataType)
                // Phrases and folders get the same four actions. Any other type gets a single
                // empty entry.
                val menuItems = if (fragment.items[index].dataType == 1) {
                    arrayOf(
                        fragment.getString(R.string.context_menu_action_delete),
                        fragment.getString(R.string.context_menu_action_edit),
                        fragment.getString(R.string.context_menu_action_copy),
                        fragment.getString(R.string.context_menu_action_cut)
                    )
                } else if (fragment.items[index].dataType == 0) {
                    arrayOf(
                        fragment.getString(R.string.context_menu_action_delete),
                        fragment.getString(R.string.context_menu_action_edit),
                        fragment.getString(R.string.context_menu_action_copy),
                        fragment.getString(R.string.context_menu_action_cut)
                    )
                } else {
                    arrayOf("")
                }
                val listDialog = AlertDialogBuilder(fragment)

                listDialog.title = fragment.getString(R.string.context_menu_dialog_title)
                listDialog.items = menuItems
                // Request code 3 is distinct from code 1, which the create-directory dialog in
                // MenuItemListener uses.
                listDialog.setRequestCode(3)
                listDialog.bundle(args)
                listDialog.cancelable = true
                listDialog.isListDialog = true
                listDialog.show()

            }
        }
        return
    }
}
