package listoptions

import callback.ItemCallback

/**
 * The clipboard history's row-icon touch: its rows hide that icon and cannot be reordered, so a
 * touch there does nothing.
 */
class ListOptions(val kind: Int) : ItemCallback {
    /**
     * Returns Unit, as the other ItemCallback implementations do.
     */
    override fun invoke(o: Any?): Any? = Unit
}
