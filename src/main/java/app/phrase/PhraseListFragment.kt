/*
 * Shows the phrases and folders of one folder from ListDatabase in a reorderable RecyclerView,
 * with a breadcrumb trail and an up button for moving back toward the top level. Dialog results
 * come back through onDialogResult and item-editor results through onActivityResult; each changes
 * the database, then reloads the items list. After a change the code runs loadPhrases, then
 * notifyDataSetChanged, then renumberItems, so stored order values always match list positions.
 * The current folder id, its name, its parent and the breadcrumb text are saved to preferences in
 * onStop and read back in onViewCreated. The database handle is opened in onViewCreated and again
 * in onResume, and closed in onDestroy.
 */
package app.phrase

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorrevo.apps.phraselist.ItemAddEditActivity
import com.lorrevo.apps.phraselist.MainActivity
import com.lorrevo.apps.phraselist.R

import com.lorrevo.apps.phraselist.MyApplication as AppContext
import drag.DragStartListener
import ui.ActivityBinding

/**
 * Dialogs are routed by the request code given to AlertDialogBuilder.setRequestCode: 0 about, 1
 * new folder, 2 rename folder, 3 item menu, 5 delete confirmation.
 */
class PhraseListFragment : Fragment(), DialogResultCallback
{
    lateinit var recyclerView: RecyclerView
    lateinit var navView: BottomNavigationView

    var phraseDatabase: ListDatabase? = null
    var adapter: PhraseAdapter? = null
    var binding: ActivityBinding? = null

    // The adapter is given this same list instance, so loadPhrases refills it in place and callers
    // must then notify the adapter.
    val items = ArrayList<PhraseListModel>()
    // -10 marks the top level: the up button is hidden there, and going up from it finishes the
    // activity.
    var currentDirectoryId = -10
    var currentDirectoryName = ""
    // This is -10 when the current folder sits directly under the top level.
    var parentDirectoryId = -10

    lateinit var upDirectoryButton: LinearLayout
    lateinit var copyCutManager: ActivityBinding
    lateinit var breadcrumbsManager: BillingCallbacks
    // bundle's "result_bundle" holds the pressed button, -100 once the dialog view exists, or a
    // menu index; param is the bundle attached with ab.bundle, where "0" is the clicked item id
    // and "1" is its type.
    override fun onDialogResult(key: String, id: Int, bundle: Bundle, dialog: Dialog?, param: Bundle?)
    {
        when (id) {
            // about dialog
            0 -> {
                when (bundle.getInt("result_bundle")) {
                    // dialog view created
                    -100 -> {
                        val versionTextView = dialog?.findViewById<View>(R.id.textview_version) as TextView
                        versionTextView.text = "Version : 1.4.4 (r65)"
                    }
                    Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE -> { }
                    else -> {
                        dialog?.dismiss()
                    }
                }
            }

            // 1: new folder, 2: rename folder
            1, 2 -> {
                // For a new folder param may be null, which leaves clickedItemId null.
                val clickedItemId = param?.getInt("0")
                when (bundle.getInt("result_bundle")) {
                    // dialog view created
                    -100 -> {
                        if (id == 2) {
                            val phraseModel = clickedItemId?.let { phraseDatabase?.getPhraseById(it) }
                            dialog?.findViewById<EditText>(R.id.edittext_move_folder_item_name)?.setText(phraseModel?.dataContent)
                            // Puts the cursor after the last character, so for the name "Work" the
                            // selection is at 4.
                            dialog?.findViewById<EditText>(R.id.edittext_move_folder_item_name)?.setSelection(phraseModel?.dataContent?.length ?: 0)
                        }

                        dialog?.findViewById<EditText>(R.id.edittext_move_folder_item_name)?.requestFocus()

                        // Failures while showing the keyboard are ignored, so the dialog still
                        // opens without it.
                        try {
                            val imm = AppContext.get().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(dialog?.findViewById<EditText>(R.id.edittext_move_folder_item_name), InputMethodManager.SHOW_IMPLICIT)

                            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                        } catch (_: Exception) {

                        }
                    }
                    Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_NEGATIVE -> { }
                    Dialog.BUTTON_POSITIVE -> {
                        val dialogNameString = dialog?.findViewById<EditText>(R.id.edittext_move_folder_item_name)?.text.toString()
                        if (id == 2) {
                            val phraseModel = if (clickedItemId != null) {
                                phraseDatabase?.getPhraseById(clickedItemId)
                            } else {
                                null
                            }
                            // The rebuilt folder keeps its id and stored order (-1 if the lookup
                            // failed) and uses type 0; the title and the two other nullable fields
                            // are written as null.
                            val folder = PhraseListModel(clickedItemId, currentDirectoryId, null, 0, phraseModel?.dataOrder ?: -1, null, null, dialogNameString)
                            phraseDatabase?.updateModel(folder)
                        } else {
                            val folder = PhraseListModel(null, currentDirectoryId, null, 0, -1, null, null, dialogNameString)
                            // getNextOrder only sets an initial order; renumberItems below then
                            // compacts it to the folder's list index.
                            folder.dataOrder = phraseDatabase?.getNextOrder() ?: -1
                            phraseDatabase?.insertModel(folder)
                        }
                        // Reloading before renumbering means the positions written back come from
                        // the fresh database state, including the new or renamed folder.
                        loadPhrases(currentDirectoryId)
                        adapter?.notifyDataSetChanged()
                        renumberItems()
                        dialog?.dismiss()
                    }
                    else -> {
                        dialog?.dismiss()
                    }
                }
            }

            // item context menu
            3 -> {
                val clickedItemId = param?.getInt("0")
                when (bundle.getInt("result_bundle")) {
                    // delete
                    0 -> {
                        // The menu closes first, and the same param is forwarded so request 5
                        // receives the same item id and type.
                        dialog?.dismiss()

                        val ab = AlertDialogBuilder(this)
                        ab.message = getString(R.string.are_you_sure_to_delete)
                        ab.title = getString(R.string.confirmation_dialog_title)
                        ab.setRequestCode(5)
                        ab.bundle(param)
                        ab.positiveButtonText = getString(R.string.are_you_sure_to_delete)
                        ab.negativeButtonText = getString(R.string.confirmation_dialog_cancel)
                        ab.shouldDismissWhenClickedPositiveButton(true)
                        ab.show()
                    }

                    // rename a folder or edit an item
                    1 -> {
                        // Type 0 is the type given to folders when they are created, so folders
                        // open the dialog handled above as request 2; other items open the editor,
                        // which returns as request 1.
                        if (param != null && param.getInt("1") == 0) {
                            val ab = AlertDialogBuilder(this)
                            ab.message = getString(R.string.select_folder_to_move)
                            ab.layoutId = R.layout.dialog_select_move_folder
                            ab.setRequestCode(2)
                            ab.bundle(param)
                            ab.positiveButtonText = getString(R.string.move_item)
                            ab.negativeButtonText = getString(R.string.select_move_folder_Cancel)
                            ab.shouldDismissWhenClickedPositiveButton(true)
                            ab.show()
                        } else {
                            val intent = Intent(context, ItemAddEditActivity::class.java)
                                .putExtra("3", clickedItemId)
                            // The editor's result is handled in onActivityResult under request
                            // code 1.
                            startActivityForResult(intent, 1)
                        }
                        dialog?.dismiss()
                    }

                    // copy
                    2 -> {
                        // Copy and cut both store the item id and enable paste; the only
                        // difference is the cut flag.
                        copyCutManager.setPendingId(clickedItemId)
                        copyCutManager.setIsCut(false)
                        copyCutManager.getBottomNav().menu.findItem(R.id.action_bottom_paste).isEnabled = true
                        Toast.makeText(context, getString(R.string.menu_copy_toast), Toast.LENGTH_SHORT).show()
                        dialog?.dismiss()
                    }

                    // cut
                    3 -> {
                        copyCutManager.setPendingId(clickedItemId)
                        copyCutManager.setIsCut(true)
                        copyCutManager.getBottomNav().menu.findItem(R.id.action_bottom_paste).isEnabled = true
                        Toast.makeText(context, getString(R.string.menu_cut_toast), Toast.LENGTH_SHORT).show()
                        dialog?.dismiss()
                    }
                }
            }

            // delete confirmation
            5 -> {
                when (bundle.getInt("result_bundle")) {
                    -100, Dialog.BUTTON_NEUTRAL -> { }
                    Dialog.BUTTON_POSITIVE -> {
                        // The row is deleted by id as a string; for a type 0 item, deleteChildItem
                        // is also called with that same id.
                        phraseDatabase?.deleteModel(param?.getInt("0").toString())
                        if (param != null && param.getInt("1") == 0) {
                            phraseDatabase?.deleteChildItem(param.getInt("0").toString())
                        }
                        loadPhrases(currentDirectoryId)
                        adapter?.notifyDataSetChanged()
                        renumberItems()
                        dialog?.dismiss()
                    }
                    else -> {
                        dialog?.dismiss()
                    }
                }
            }
        }
    }

    override fun onDialogDismissed(key: String)
    {

    }

    // ItemAddEditActivity's result: with ID_KEY it edits that phrase, without it adds a new one at
    // the end of its folder.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Anything other than an OK result for request 1 that carries data is ignored.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) return
        val title = data.getStringExtra(ItemAddEditActivity.NAME_KEY)
        val text = data.getStringExtra(ItemAddEditActivity.PHRASE_KEY)
        // Without PARENT_ID_KEY the item is saved at the top level, -10.
        val parentId = data.getIntExtra(ItemAddEditActivity.PARENT_ID_KEY, -10)
        if (data.hasExtra(ItemAddEditActivity.ID_KEY)) {
            // If the edited id no longer exists, nothing is written.
            val item = phraseDatabase?.getPhraseById(data.getIntExtra(ItemAddEditActivity.ID_KEY, -1)) ?: return
            // The item keeps its id, type and order; its parent, title and text are replaced.
            phraseDatabase?.updateModel(PhraseListModel(item.id, parentId, title, item.dataType, item.dataOrder, null, null, text))
        } else {
            // New entries get type 1, which keeps them out of the folder branches that test for
            // type 0.
            phraseDatabase?.insertModel(PhraseListModel(null, parentId, title, 1, phraseDatabase?.getNextOrder(), null, null, text))
        }
    }

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity)
    {
        super.onAttach(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = ActivityBinding.inflate(inflater, container, false)
        // binding is set only between onCreateView and onDestroyView, so the non-null assertions
        // elsewhere hold only while the view exists.
        return binding!!.root
    }

    override fun onDestroy()
    {
        if (phraseDatabase != null) {
            phraseDatabase!!.close()
        }
        super.onDestroy()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        binding = null
    }

    override fun onPause()
    {
        // Saves positions before leaving, e.g. after a drag has changed the order in items.
        renumberItems()
        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
        // onActivityResult runs before onResume, so a phrase saved by the editor is already stored
        // when the folder is reloaded here.
        phraseDatabase = ListDatabase.phraseProvider.openSecondaryDatabase(AppContext.get())
        phraseDatabase!!.open()
        loadPhrases(currentDirectoryId)
        adapter?.notifyDataSetChanged()
        renumberItems()
    }

    override fun onStop()
    {
        // Each value is written in its own apply; onViewCreated reads back the same four keys.
        val manager = breadcrumbsManager
        getDataPreferences(AppContext.get()).edit().putInt("directory_when_finished", currentDirectoryId).apply()
        getDataPreferences(AppContext.get()).edit().putString("directory_name_when_finished", currentDirectoryName).apply()
        getDataPreferences(AppContext.get()).edit().putInt("parent_directory_when_finished", parentDirectoryId).apply()
        getDataPreferences(AppContext.get()).edit().putString("breadcrumbs_text_when_finished", manager.breadcrumbsText).apply()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        navView = view.findViewById(R.id.nav_view)
        recyclerView = view.findViewById(R.id.list)

        breadcrumbsManager = BillingCallbacks(binding!!.mainBreadcrumbs)
        upDirectoryButton = binding!!.upDirectoryButton
        upDirectoryButton.setOnClickListener { goUpDirectory() }

        val savedDirectory = getDataPreferences(AppContext.get()).getInt("directory_when_finished", -10)
        // Both -100 and -10 count as no saved folder, so the defaults stay at the top level.
        if (savedDirectory != -100 && savedDirectory != -10) {
            currentDirectoryId = savedDirectory
            currentDirectoryName = getDataPreferences(AppContext.get()).getString("directory_name_when_finished", "") ?: ""
            parentDirectoryId = getDataPreferences(AppContext.get()).getInt("parent_directory_when_finished", -10)
            (activity as MainActivity).currentDirectory = currentDirectoryId

            // If no breadcrumb text was saved, the top label followed by " / " is used.
            breadcrumbsManager.breadcrumbsText = getDataPreferences(AppContext.get())
                .getString("breadcrumbs_text_when_finished", AppContext.get().getString(R.string.breadcrumbs_top) + " / ")
                ?: breadcrumbsManager.breadcrumbsText
        }

        if (currentDirectoryId == -10) {
            upDirectoryButton.visibility = View.GONE
            binding!!.upDirectoryContainer.visibility = View.GONE
        }

        phraseDatabase = ListDatabase.phraseProvider.openSecondaryDatabase(AppContext.get())
        phraseDatabase!!.open()

        // copyCutManager holds the pending copy or cut id and owns the paste menu item enabled
        // from the item menu.
        copyCutManager = ActivityBinding(navView, phraseDatabase)

        navView.setOnNavigationItemSelectedListener(MenuItemListener(this))

        // false only applies the stored lock setting to the lock icon and title; it does not
        // toggle it.
        updateLockedOrderUi(false)

        val divider = DividerItemDecoration(AppContext.get(), DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(divider)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(AppContext.get())

        val moveCallback = ItemMoveCallback(this)
        val touchHelper = ItemTouchHelper(moveCallback)

        // The second argument tells the two handlers apart: 0 for taps, 1 for long presses.
        val clickListener = ItemActionHandler(this, 0)
        val longClickListener = ItemActionHandler(this, 1)
        val startDragListener = DragStartListener(touchHelper, 1)

        adapter = PhraseAdapter(items, clickListener, longClickListener, startDragListener)

        recyclerView.adapter = adapter
        // The same touchHelper drives ItemMoveCallback and the drag listener given to the adapter.
        touchHelper.attachToRecyclerView(recyclerView)
    }

    fun loadPhrases(parent: Int)
    {
        items.clear()
        val cursor = phraseDatabase?.getAllByParent(parent.toString())

        // The loop stops on a null cursor or when rows run out; columns 0 to 7 map onto
        // PhraseListModel's constructor in order, so the query's column order must match.
        while (cursor != null) {
            if (!cursor.moveToNext()) break
            val item = PhraseListModel(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7))
            items.add(item)
        }
        cursor?.close()
    }

    // Writes each item's list index as its order, and touches only rows whose value differs:
    // orders [3, 5, -1] become [0, 1, 2] with three updates, while [0, 1, 2] causes none.
    fun renumberItems()
    {
        for (i in items.indices) {
            if (items[i].dataOrder == null || items[i].dataOrder != i) {
                items[i].dataOrder = i
                phraseDatabase?.updateModel(items[i])
            }
        }
    }

    // At the top level this closes MainActivity; otherwise it trims the breadcrumb, moves to the
    // parent folder and reloads.
    fun goUpDirectory()
    {
        if (currentDirectoryId == -10) {
            (activity as MainActivity).finish()
        } else {
            // The removed suffix must match exactly the text added for this folder, name plus " /
            // ".
            breadcrumbsManager.removeLast("$currentDirectoryName / ")
            if (parentDirectoryId == -10) {
                currentDirectoryId = -10
                currentDirectoryName = ""
                parentDirectoryId = -10
                (activity as MainActivity).currentDirectory = currentDirectoryId
                upDirectoryButton.visibility = View.GONE
                binding!!.upDirectoryContainer.visibility = View.GONE
            } else {
                // If the parent row cannot be found, the fields fall back to the top level values.
                val phraseModel = phraseDatabase?.getPhraseById(parentDirectoryId)
                currentDirectoryId = phraseModel?.id ?: -10
                currentDirectoryName = phraseModel?.dataContent ?: ""
                parentDirectoryId = phraseModel?.parentFolderId ?: -10
                (activity as MainActivity).currentDirectory = currentDirectoryId
            }
            loadPhrases(currentDirectoryId)
            adapter?.notifyDataSetChanged()
            renumberItems()
        }
    }

    // true flips the stored locked_list_order flag first; in both cases the lock item's icon and
    // title are then set from the stored value.
    fun updateLockedOrderUi(refreshUi: Boolean)
    {
        if (refreshUi) {
            if (getDataPreferences(AppContext.get()).getBoolean("locked_list_order", false)) {
                getDataPreferences(AppContext.get()).edit().putBoolean("locked_list_order", false).apply()
            } else {
                getDataPreferences(AppContext.get()).edit().putBoolean("locked_list_order", true).apply()
            }
        }
        if (getDataPreferences(AppContext.get()).getBoolean("locked_list_order", false)) {
            navView.menu.findItem(R.id.action_bottom_lock).setIcon(R.drawable._baseline_pin_24)
            navView.menu.findItem(R.id.action_bottom_lock).title = getString(R.string.timestamp_editing_mode_locked)
        } else {
            navView.menu.findItem(R.id.action_bottom_lock).setIcon(R.drawable._baseline_pin_24_crossed)
            navView.menu.findItem(R.id.action_bottom_lock).title = getString(R.string.timestamp_editing_mode_unlocked)
        }
    }
}
