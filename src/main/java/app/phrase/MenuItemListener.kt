/*
 * Handles the bottom navigation for PhraseListFragment. Add-folder opens a dialog with request
 * code 1, add-phrase starts ItemAddEditActivity for a result, lock switches the order UI to
 * locked, and paste fills the current directory and refreshes the list. Every branch returns
 * false, so the tapped item is never shown as selected.
 */
package app.phrase

import android.content.Intent
import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorrevo.apps.phraselist.ItemAddEditActivity
import com.lorrevo.apps.phraselist.R

class MenuItemListener(val fragment: PhraseListFragment) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuItemAddDirectory -> {
                val newSb = AlertDialogBuilder(fragment)
                newSb.title = fragment.getString(R.string.bottom_menu_create_directory)
                newSb.layoutId = R.layout.dialog_create_directory
                newSb.setRequestCode(1)
                newSb.positiveButtonText = fragment.getString(R.string.create_directory_ok)
                newSb.negativeButtonText = fragment.getString(R.string.create_directory_cancel)
                newSb.cancelable = true
                newSb.show()
                return false
            }
            R.id.menuItemAddPhrase -> {
                val intent = Intent(fragment.context, ItemAddEditActivity::class.java)
                // The editor receives the current folder id as "current_directory" and returns its
                // result under request code 1.
                intent.putExtra("current_directory", fragment.currentDirectoryId)
                fragment.startActivityForResult(intent, 1)
                return false
            }
            R.id.action_bottom_lock -> {
                fragment.updateLockedOrderUi(true)
                return false
            }
            R.id.action_bottom_paste -> {
                // Pastes first, then reloads and notifies, and renumbers last, so the numbering is
                // applied to the refreshed list.
                fragment.copyCutManager.pasteToCurrentDirectory(fragment.currentDirectoryId)
                fragment.loadPhrases(fragment.currentDirectoryId)
                fragment.adapter?.notifyDataSetChanged()
                fragment.renumberItems()
                return false
            }
            else -> return false
        }
    }
}
