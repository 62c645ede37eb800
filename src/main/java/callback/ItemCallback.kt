package callback

/**
 * What a list row hands a tap, long press or handle touch to: the row's position or its holder.
 */
interface ItemCallback {
    /**
     * What o holds and what is returned depends on the implementer. Callers that need nothing back
     * get Unit.
     */
    operator fun invoke(o: Any?): Any?
}
