package app.phrase

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lorrevo.apps.phraselist.MyApplication
import java.util.Collections

/**
 * Reorders the phrase list by dragging a row's handle, up or down; nothing moves while the order
 * is locked (locked_list_order). The new order is written when the drag ends.
 */
class ItemMoveCallback(val fragment: PhraseListFragment) : ItemTouchHelper.Callback() {

    /**
     * A drag starts only from the row's handle, through DragStartListener, never from a long
     * press.
     */
    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // The lock is read on every touch, so changing the setting affects the next drag without
        // rebuilding the list.
        val locked = getDataPreferences(MyApplication.appContext).getBoolean("locked_list_order", false)
        return makeMovementFlags(if (locked) 0 else ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A drag over several rows arrives as a chain of neighbour swaps, and the list is updated
        // at each step.
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        Collections.swap(fragment.items, from, to)
        fragment.adapter?.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This runs when the drag ends, even when nothing moved, and numbers the rows in their
        // current list order.
        fragment.renumberItems()
    }
}
