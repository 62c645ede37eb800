package drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import callback.ItemCallback

/**
 * Starts dragging a row when its handle is touched; ItemMoveCallback decides whether it may move.
 */
class DragStartListener(val touchHelper: ItemTouchHelper, val kind: Int) : ItemCallback {
    override fun invoke(o: Any?): Any? {
        // The caller must pass the row's ViewHolder. Anything else fails the cast.
        touchHelper.startDrag(o as RecyclerView.ViewHolder)
        return Unit
    }
}
