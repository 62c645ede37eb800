/*
 * Lists the clipboard_list rows whose parent_folder_id is -10, newest first, and carries out the
 * follow-up actions chosen in row dialogs. onViewCreated opens the clipboard database provider and
 * builds the adapter over the shared entries list. onResume, which runs after it, reopens the
 * provider and fills the list, so loadEntries followed by notifyDataSetChanged is the refresh step
 * used after every change. onDialogResult dispatches on request code: 4 turns a row-menu choice
 * into another dialog or the add/edit screen, while 5, 6 and 11 act when their dialog returns -1.
 * The row id and data type travel in the dialog bundle under keys "0" and "1".
 */
package app.phrase

import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorrevo.apps.phraselist.ItemAddEditActivity
import com.lorrevo.apps.phraselist.MainActivity
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.MyApplication as AppContext

class PhraseListFragment2 : Fragment(), DialogResultCallback {

    /**
     * Both views are set in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navView: BottomNavigationView
    lateinit var recyclerView: RecyclerView
    /**
     * Null until the view is created; every database use goes through ?.let, so with no provider,
     * queries yield nothing and deletes are skipped.
     */
    var database: ListDatabase? = null
    /**
     * The adapter holds this same instance, so it is only refilled in place, never replaced.
     */
    val entries = ArrayList<PhraseListModel>()
    /**
     * Null until onViewCreated, which is why callers notify it through ?.
     */
    var adapter: PhraseListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_phrase, container, false)
    }

    override fun onResume() {
        super.onResume()
        // On first display this runs after onViewCreated, so the adapter already exists and the
        // list is filled here rather than there.
        val provider = ListDatabase.clipboardProvider.openDatabase(AppContext.get())
        provider.open()
        database = provider
        loadEntries()
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navView = view.findViewById(R.id.bottom_navigation)
        recyclerView = view.findViewById(R.id.recycler_view)

        val provider = ListDatabase.clipboardProvider.openDatabase(AppContext.get())
        provider.open()
        database = provider

        val itemDecoration = DividerItemDecoration(AppContext.get(), DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(AppContext.get())

        // Taps use action type 0 and long presses use 1; PhraseActionHandler treats any non-zero
        // type as a long press.
        adapter = PhraseListAdapter(
            entries,
            PhraseActionHandler(this, 0),
            PhraseActionHandler(this, 1),
            listoptions.ListOptions(3)
        )
        recyclerView.adapter = adapter

        navView.setOnNavigationItemSelectedListener(MenuItemSelectListener(this))
    }

    override fun onDialogResult(
        tag: String, requestCode: Int, resultBundle: Bundle, dialog: Dialog?,
        data: Bundle?
    ) {
        when (requestCode) {
            // Popup menu of a long-clicked entry.
            4 -> {
                // Null when no data bundle came back.
                val itemId = data?.getInt(0.toString())
                // Bundle.getInt returns 0 for a missing key, so a result without "result_bundle"
                // is handled like choice 0.
                val result = resultBundle.getInt("result_bundle")
                // Choices 0 and 1 dismiss the menu before opening the next dialog with request
                // code 5 or 6. The same data bundle is passed on so that the next handler still
                // has the row's id and type.
                if (result == 0) {
                    dialog?.dismiss()
                    val alertDialogBuilder = (AlertDialogBuilder(this))
                    alertDialogBuilder.apply {
                        title = getString(R.string.list_btn_edit)
                        message = getString(R.string.list_edit_of_item)
                        setRequestCode(5)
                        bundle(data)
                        positiveButtonText = getString(R.string.list_btn_edit)
                        negativeButtonText = getString(R.string.dialog_str_cancel)
                        positiveBtn = true
                        show()
                    }
                    return
                } else if (result == 1) {
                    dialog?.dismiss()
                    val alertDialogBuilder = (AlertDialogBuilder(this))
                    alertDialogBuilder.apply {
                        title = getString(R.string.list_btn_copy)
                        message = getString(R.string.list_copy_of_item)
                        setRequestCode(6)
                        bundle(data)
                        positiveButtonText = getString(R.string.list_btn_edit)
                        negativeButtonText = getString(R.string.dialog_str_cancel)
                        positiveBtn = true
                        show()
                    }
                    return
                } else if (result == 2) {
                    // Choice 2 opens the request-code-11 dialog first and dismisses the menu
                    // afterwards.
                    val alertDialogBuilder = (AlertDialogBuilder(this))
                    alertDialogBuilder.apply {
                        title = getString(R.string.list_btn_delete)
                        message = getString(R.string.list_delete_of_phrase)
                        setRequestCode(11)
                        bundle(data)
                        positiveButtonText = getString(R.string.dialog_str_delete)
                        negativeButtonText = getString(R.string.dialog_str_close)
                        positiveBtn = true
                        show()
                    }
                    dialog?.dismiss()
                } else if (result == 3) {
                    // Type 0 is a folder, anything else is a phrase.
                    if (data != null && data.getInt(1.toString()) == 0) {
                        val alertDialogBuilder = (AlertDialogBuilder(this))
                        alertDialogBuilder.apply {
                            title = getString(R.string.list_add_of_item)
                            layoutId = R.layout.sheet_item_input
                            setRequestCode(2)
                            bundle(data)
                            positiveButtonText = getString(R.string.list_btn_edit_end)
                            negativeButtonText = getString(R.string.dialog_str_close)
                            positiveBtn = true
                            show()
                        }
                    } else {
                        val intent = Intent(context, ItemAddEditActivity::class.java)
                            .putExtra(3.toString(), itemId)
                        startActivity(intent)
                    }
                    dialog?.dismiss()
                }
            }
            // Deletes the entry, and the entries inside it when it is a folder.
            5 -> {
                val result = resultBundle.getInt("result_bundle")
                // -100 and -3 return while leaving the dialog open; -1 deletes; any other value
                // only dismisses the dialog below. Codes 6 and 11 follow the same pattern.
                if (result == -100 || result == -3) {
                    return
                } else if (result == -1) {
                    database?.let { provider ->
                        val id = (data?.getInt(0.toString())).toString()
                        // Each delete locks the provider and runs in a transaction. An exception
                        // is printed and swallowed, and endTransaction in finally commits only if
                        // setTransactionSuccessful was reached; otherwise it rolls back.
                        synchronized(provider) {
                            provider.database?.beginTransaction()
                            try {
                                provider.database?.delete("clipboard_list", "_id=?", arrayOf(id))
                                provider.database?.setTransactionSuccessful()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                provider.database?.endTransaction()
                            }
                        }
                    }
                    // For a folder, only its direct children are removed: deleting folder 7
                    // removes rows with parent_folder_id 7, not rows nested inside those.
                    if (data != null && data.getInt(1.toString()) == 0) {
                        database?.let { provider ->
                            val parentId = data.getInt(0.toString()).toString()
                            synchronized(provider) {
                                provider.database?.beginTransaction()
                                try {
                                    provider.database?.delete("clipboard_list", "parent_folder_id=?", arrayOf(parentId))
                                    provider.database?.setTransactionSuccessful()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } finally {
                                    provider.database?.endTransaction()
                                }
                            }
                        }
                    }
                    // Reload after the deletes so the removed rows leave the screen.
                    loadEntries()
                    adapter?.notifyDataSetChanged()
                }
                dialog?.dismiss()
            }
            // Deletes all entries.
            6 -> {
                val result = resultBundle.getInt("result_bundle")
                if (result == -100 || result == -3) {
                    return
                } else if (result == -1) {
                    database?.let { provider ->
                        synchronized(provider) {
                            provider.database?.beginTransaction()
                            try {
                                // A null where clause removes every row of the table, not only
                                // those shown.
                                provider.database?.delete("clipboard_list", null, null)
                                provider.database?.setTransactionSuccessful()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                provider.database?.endTransaction()
                            }
                        }
                    }
                    loadEntries()
                    adapter?.notifyDataSetChanged()
                }
                dialog?.dismiss()
            }
            // Copies the entry's text into the list currently open in MainActivity.
            11 -> {
                val result = resultBundle.getInt("result_bundle")
                if (result == -100 || result == -3) {
                    return
                } else if (result == -1) {
                    // Bundle.getInt gives 0 for a missing key, so id is null only when data itself
                    // is null.
                    val id: Int? = data?.getInt(0.toString())
                    val model = if (id != null) database?.let { provider ->
                        synchronized(provider) {
                            val args = arrayOf(id.toString())
                            // Locking the same provider again inside its own synchronized block is
                            // allowed because JVM monitors are reentrant.
                            val cursor = synchronized(provider) {
                                provider.database?.query("clipboard_list", null, "_id like ?", args, null, null, null)
                            }
                            // With no matching row this stays unset, and reading it below throws
                            // UninitializedPropertyAccessException; with several rows the last one
                            // is kept.
                            lateinit var phraseListModel: PhraseListModel
                            while (cursor != null && cursor.moveToNext()) {
                                // Columns are read by index 0 to 7, so their table order must
                                // match the PhraseListModel constructor.
                                phraseListModel = PhraseListModel(
                                    cursor.getInt(0),
                                    cursor.getInt(1),
                                    cursor.getString(2),
                                    cursor.getInt(3),
                                    cursor.getInt(4),
                                    cursor.getString(5),
                                    cursor.getString(6),
                                    cursor.getString(7)
                                )
                            }
                            cursor?.close()
                            phraseListModel
                        }
                    } else null
                    val text = model?.dataContent
                    if (text != null) {
                        val mainActivity = activity as MainActivity
                        // The copy has no id, MainActivity's currentDirectory as parent and data
                        // type 1, with only the text carried over.
                        val copy = PhraseListModel(null, mainActivity.currentDirectory, null, 1, null, null, null, text)
                        // The order comes from getNextOrder, or is -1 when dbHelper is null.
                        copy.dataOrder = mainActivity.dbHelper?.getNextOrder() ?: -1
                        mainActivity.dbHelper?.insertModel(copy)
                    }
                    // The toast appears for any -1 result, even when no text was found and nothing
                    // was inserted.
                    Toast.makeText(context, getString(R.string.list_copied_str), Toast.LENGTH_SHORT).show()
                }
                dialog?.dismiss()
            }
        }
    }

    override fun onDialogDismissed(tag: String) {}

    /**
     * Rebuilds entries from the table; callers must call notifyDataSetChanged afterwards, as the
     * adapter is not told here. With no provider the list is simply left empty.
     */
    fun loadEntries() {
        entries.clear()
        val cursor: Cursor? = database?.let {
            val selection = "parent_folder_id like ?"
            val args = arrayOf((-10).toString())
            synchronized(it) {
                // Only the query runs under the provider lock; the cursor is read after the lock
                // is released.
                it.database?.query("clipboard_list", null, selection, args, null, null, "created_at DESC")
            }
        }
        // This uses the same column-index mapping as the copy branch of onDialogResult.
        while (cursor != null && cursor.moveToNext())
            entries.add(PhraseListModel(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7)
            ))
        cursor?.close()
    }
}
