/*
 * Handles bottom navigation taps: the clipboard item saves the clipboard into the list, then
 * reloads the fragment's entries and redraws them.
 */
package app.phrase

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorrevo.apps.phraselist.R

class MenuItemSelectListener(val fragment: PhraseListFragment2) :
    BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_from_clipboard -> {
                saveClipboardToList(true)
                fragment.loadEntries()
                fragment.adapter?.notifyDataSetChanged()
            }
        }
        // Returning false leaves the tapped item unselected.
        return false
    }

}
