/*
 * Lets the user create a new phrase or edit an existing one, then returns the entered title and
 * text to the launching screen as an activity result. onCreate reads the phrase id and folder id
 * from the intent. For an existing id it loads that row from the phrase database into
 * phraseListModel and fills both fields; otherwise it builds an empty model in the current folder.
 * The done button, back and up all compare the fields with that model: unchanged input just
 * finishes, while back or up with changes shows a discard dialog whose answer arrives in
 * onDialogResult. The database is opened in onCreate and closed in onDestroy.
 */
package com.lorrevo.apps.phraselist

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import app.phrase.AlertDialogBuilder
import app.phrase.DialogResultCallback
import app.phrase.ListDatabase
import app.phrase.PhraseListModel
import app.phrase.getDefaultPreferences
import ui.ActivityBinding

class ItemAddEditActivity : AppCompatActivity(), DialogResultCallback {
    // ViewBinding関連
    private lateinit var binding: ActivityBinding

    /**
     * Nullable so the close in onDestroy is skipped if onCreate never assigned it.
     */
    private var dbHelper: ListDatabase? = null

    private lateinit var phraseListModel: PhraseListModel
    /**
     * Null or -1, the default when the extra is absent, both mean a new phrase; any other value is
     * the id of the phrase being edited.
     */
    private var phraseId: Int? = null
    /**
     * Folder a saved phrase belongs to. It starts from the intent's "current_directory" extra,
     * defaulting to -10, and is replaced by the stored parent id when editing.
     */
    private var directoryId: Int = -10

    /**
     * Handles the discard dialog from handleExit, identified by request code 7. The positive
     * button dismisses the dialog and finishes without a result, negative and unknown values only
     * dismiss, and -100 or neutral leave it as is.
     */
    override fun onDialogResult(
        tag: String,
        requestCode: Int,
        result: Bundle,
        dialog: Dialog?,
        extras: Bundle?
    ) {
        when (requestCode) {
            7 -> {
                when (result.getInt("result_bundle")) {
                    -100, DialogInterface.BUTTON_NEUTRAL -> {
                        // nothing to do.
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        // ok button
                        dialog?.dismiss()
                        // Finishing here skips setResult, so the typed changes are dropped.
                        finish()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog?.dismiss()
                    }
                    else -> {
                        dialog?.dismiss()
                    }
                }
            }
        }
    }

    override fun onDialogDismissed(tag: String) {
        // nothing to do.
    }

    /**
     * Leaves at once when nothing would be lost, otherwise asks whether to discard.
     */
    private fun handleExit() {
        // First case: editing, and both fields still equal the stored title and text. Second case:
        // new phrase, and both fields empty. For example, a new phrase with only a title typed
        // fails both cases and shows the dialog.
        if ((phraseId != null && phraseId != -1 && phraseListModel.displayedName == (binding.firstView as EditText).text.toString() && phraseListModel.dataContent == (binding.secondView as EditText).text.toString()) ||
            ((phraseId == null || phraseId == -1) && (binding.firstView as EditText).text.toString().isEmpty() && (binding.secondView as EditText).text.toString().isEmpty())
        ) {
            finish()
            return
        }
        AlertDialogBuilder(this).apply {
            message = getString(R.string.dialog_discard_change_mes)
            title = getString(R.string.dialog_discard_change_think)
            // Request code 7 routes the button press to the matching branch in onDialogResult.
            setRequestCode(7)
            positiveButtonText = getString(R.string.dialog_discard_exit)
            negativeButtonText = getString(R.string.dialog_cancel)
            cancelable = true
            show()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131492893, null, false)
        // 必須ビューが見つからない場合の例外
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val titleEditText = ViewBindings.findChildViewById<EditText>(view, R.id.phrase_item_title_edit_text)
            ?: throw missingView(R.id.phrase_item_title_edit_text)
        val phraseEditText = ViewBindings.findChildViewById<EditText>(view, 2131296522)
            ?: throw missingView(2131296522)
        val doneButton = ViewBindings.findChildViewById<Button>(view, 2131296523)
            ?: throw missingView(2131296523)
        val layout = view as LinearLayout
        // firstView is the title field, secondView the phrase text, and thirdView the done button.
        binding = ActivityBinding(layout, titleEditText, phraseEditText, doneButton, 13)

        setContentView(layout)

        directoryId = intent.getIntExtra("current_directory", -10)
        // The key of the id extra is the string "3"; without it getIntExtra returns -1, which is
        // treated as a new phrase.
        phraseId = intent.getIntExtra(3.toString(), -1)

        supportActionBar?.apply {
            try {
                setDisplayHomeAsUpEnabled(true)
            } catch (e: Exception) {
            }
        }

        dbHelper = ListDatabase.phraseProvider.openSecondaryDatabase(this)
        dbHelper?.open()

        if (phraseId != null && phraseId != -1) {
            // The id is the single selection argument; columns are read by index: 1 parent, 2
            // title, 3 type, 4 order, 7 text.
            val cursor = dbHelper?.queryPhrase(arrayOf(phraseId.toString()))
            // If the query finds no row, phraseListModel stays uninitialised, and a later read of
            // it throws UninitializedPropertyAccessException.
            if (cursor != null && cursor.moveToNext()) {
                val id = phraseId
                val parentId = cursor.getInt(1)
                // The edited phrase stays in its own folder.
                directoryId = parentId
                val title = cursor.getString(2)
                val type = cursor.getInt(3)
                val order = cursor.getInt(4)
                val text = cursor.getString(7)
                phraseListModel = PhraseListModel(id, parentId, title, type, order, null, null, text)
                (binding.firstView as EditText).setText(title)
                (binding.secondView as EditText).setText(phraseListModel.dataContent)
            }
            cursor?.close()
        } else {
            // A new phrase starts with type 1 in the current folder and null title and text.
            phraseListModel = PhraseListModel(null, directoryId, null, 1, null, null, null, null)
        }

        findViewById<EditText>(R.id.phrase_item_title_edit_text)?.requestFocus()
        val maxLines = getDefaultPreferences(this).getBoolean(
            getString(R.string.setting_pref_key_max_line_auto),
            getString(R.string.default_pref_max_line_auto).toBoolean()
        )
        // With the auto max-line preference on, the cursor goes after the last character of the
        // loaded text, otherwise to 0. For example, text "hello" gives selection 5 when the
        // setting is on.
        val contentLength = if (maxLines) phraseListModel.dataContent?.length ?: 0 else 0
        (binding.secondView as EditText).setSelection(contentLength)
        // '完了'ボタン
        (binding.thirdView as Button).setOnClickListener {
            // Same test as in handleExit: when there is nothing to save, the screen finishes
            // without a result.
            if ((phraseId != null && phraseId != -1 && phraseListModel.displayedName == (binding.firstView as EditText).text.toString() && phraseListModel.dataContent == (binding.secondView as EditText).text.toString())
                || ((phraseId == null || phraseId == -1) && (binding.firstView as EditText).text.toString().isEmpty() && (binding.secondView as EditText).text.toString().isEmpty())
            ) {
                finish()
            } else {
                // The result carries the title, text and folder. ID_KEY is added only when
                // editing, so its presence marks an update rather than a new phrase.
                Intent().apply {
                    putExtra(NAME_KEY, (binding.firstView as EditText).text.toString())
                    putExtra(PHRASE_KEY, (binding.secondView as EditText).text.toString())
                    putExtra(PARENT_ID_KEY, directoryId)
                    if (phraseId != null && phraseId != -1) {
                        putExtra(ID_KEY, phraseId)
                        setResult(RESULT_OK)
                    }
                    // This call attaches the intent with all of its extras.
                    setResult(RESULT_OK, this)
                }
                finish()
            }
        }
    }

    /**
     * Sends the back key through the same unsaved-change check as the up button.
     */
    override fun onBackPressed() {
        handleExit()
    }

    override fun onDestroy() {
        // Pairs with the open in onCreate.
        dbHelper?.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleExit()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        // Extras of the result that the phrase list receives.
        const val NAME_KEY = "name"
        const val PHRASE_KEY = "phrase"
        const val PARENT_ID_KEY = "parent_id"
        const val ID_KEY = "id"
    }
}
