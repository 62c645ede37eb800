package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.phrase.ListDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorrevo.apps.phraselist.R

/**
 * A screen's root and its three main views (kind tells the screen apart). The phrase list page is
 * built by [inflate]; built on the bottom bar and the phrase database, it is the phrase list's
 * copy/cut/paste holder.
 */
class ActivityBinding(val root: View, val firstView: View, val secondView: View, val thirdView: View, val kind: Int) {

    private var database: ListDatabase? = null
    private var pendingId: Int? = null
    private var isCut = false

    /**
     * The bottom bar fills all four view slots, so only getBottomNav is usable on this binding.
     * The view getters would fail their casts.
     */
    constructor(navView: BottomNavigationView, database: ListDatabase?) : this(navView, navView, navView, navView, 0) {
        this.database = database
    }

    /**
     * These casts hold only for a binding built by inflate.
     */
    val mainBreadcrumbs get() = firstView as TextView
    val upDirectoryButton get() = secondView as LinearLayout
    val fabAddItem get() = thirdView
    /**
     * This is looked up from root on every call and is not cached.
     */
    val upDirectoryContainer: View get() = root.findViewById(R.id.up_directory_container)

    fun getBottomNav() = root as BottomNavigationView

    fun setPendingId(id: Int?) {
        pendingId = id
    }

    fun setIsCut(cut: Boolean) {
        isCut = cut
    }

    /**
     * Pastes the copied or cut item into the folder: a copy gets a new row at the end, a cut item
     * moves there. After a cut there is nothing left to paste.
     */
    fun pasteToCurrentDirectory(directoryId: Int) {
        // Paste does nothing when nothing was copied or cut, or when the binding has no database,
        // as with a page binding.
        val id = pendingId ?: return
        val db = database ?: return
        val item = db.getPhraseById(id)
        item.parentFolderId = directoryId
        item.dataOrder = db.getNextOrder()
        if (isCut) {
            db.updateModel(item)
            // Clearing the id and disabling Paste stops one cut item being moved twice. A copy
            // stays pending, so it can be pasted again.
            pendingId = null
            getBottomNav().menu.findItem(R.id.action_bottom_paste).isEnabled = false
        } else {
            // insertModel leaves the id out, so the copy gets a new one.
            db.insertModel(item)
        }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): ActivityBinding {
            val root = inflater.inflate(R.layout.fragment_phrase_list, container, attachToParent)
            return ActivityBinding(
                root,
                root.findViewById(R.id.main_breadcrumbs),
                root.findViewById(R.id.up_directory_button),
                root.findViewById(R.id.fab_add_item),
                0
            )
        }
    }
}
