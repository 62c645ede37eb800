package stateflow

import coroutines.CancellableContinuation
import coroutines.Job
import coroutines.JobSupport
import coroutines.Jobs
import sharedflow.AbstractSharedFlow
import sharedflow.AbstractSharedFlowSlot
import sharedflow.SharedFlowSymbols
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Holds the current value in _state, with null stored as SharedFlowSymbols.NULL, and gives each
 * collector a slot that updateState marks or resumes.
 */
public class StateFlowImpl<T>(initialState: Any?) : AbstractSharedFlow(), StateFlow<T>, CancellableFlow<T> {
    @Volatile
    private var _state: Any? = initialState // T | NULL

    /**
     * Even means no update is running. An odd value means one is running, and adding 2 while it is
     * odd tells that running update to do another pass.
     */
    @JvmField
    public var sequence: Int = 0 // serializes updates, value update is in process when sequence is odd

    override fun createSlot(): AbstractSharedFlowSlot = StateFlowSlot()

    override fun createSlotArray(): Array<out AbstractSharedFlowSlot?> = arrayOfNulls<StateFlowSlot>(2)

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        val slot = allocateSlot() as StateFlowSlot
        try {
            val job = coroutineContext[Jobs.KEY] as Job?
            var oldState: Any? = null // previously emitted T or NULL for null
            // The loop starts delivering the current value without waiting first
            while (true) {
                val newState = stateUpdater.get(this)
                if (job != null && !job.isActive()) {
                    throw (job as JobSupport).cancellationException()
                }
                // oldState starts as null and a null value is held as NULL, so the first pass
                // always emits. After that, only values that differ by equals are emitted, and
                // equal consecutive updates are conflated.
                if (oldState == null || oldState != newState) {
                    @Suppress("UNCHECKED_CAST")
                    collector.emit((if (newState === SharedFlowSymbols.NULL) null else newState) as T)
                    oldState = newState
                }
                // Take a pending update, if any, without suspending
                val none = StateFlowSymbols.NONE
                // Resetting to NONE consumes a pending mark. If it was PENDING, a value arrived
                // since the last read, so the loop rereads without suspending.
                val previous = StateFlowSlot.stateUpdater.getAndSet(slot, none)
                if (previous === StateFlowSymbols.PENDING) continue
                // Suspend until updateState marks this slot as pending and resumes it
                suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                    val cont = CancellableContinuation<Unit>(uCont.intercepted(), 1)
                    cont.initCancellability()
                    while (true) {
                        val updater = StateFlowSlot.stateUpdater
                        // Publishing the continuation only succeeds while the slot is still NONE.
                        // If an updater changed it in between, resume at once so that update is
                        // not lost.
                        if (updater.compareAndSet(slot, none, cont)) break
                        if (updater.get(slot) !== none) {
                            cont.resumeWith(Result.success(Unit))
                            break
                        }
                    }
                    cont.result()
                }
            }
        } catch (e: Throwable) {
            // Every exit from collect is a throw, including cancellation, so the slot is always
            // released here.
            freeSlot(slot)
            throw e
        }
    }

    public fun updateState(value: Any?) {
        val newState = value ?: SharedFlowSymbols.NULL
        var curSequence: Int
        var curSlots: Array<out AbstractSharedFlowSlot?>?
        synchronized(this) {
            val updater = stateUpdater
            // An equal value returns without touching sequence or waking any collector.
            if (updater.get(this) == newState) return // Don't do anything if value is not changing
            updater.set(this, newState)
            curSequence = sequence
            // Example: sequence 3 becomes 5, the running updater finds 5 instead of 3 and loops
            // again with the newer slots.
            if (curSequence and 1 != 0) {
                // update is already in process, notify it, and return
                curSequence += 2 // change sequence to notify, keep it odd
                sequence = curSequence
                return
            }
            curSequence++ // make it odd
            sequence = curSequence
            curSlots = slots // read current reference to collectors under lock
        }
        // Fire value updates outside of the lock, looping until no concurrent update is left
        while (true) {
            val slotArray = curSlots as Array<StateFlowSlot?>?
            if (slotArray != null) {
                for (slot in slotArray) {
                    if (slot != null) {
                        update@ while (true) {
                            val updater = StateFlowSlot.stateUpdater
                            val current = updater.get(slot) ?: break
                            val pending = StateFlowSymbols.PENDING
                            if (current === pending) break
                            val none = StateFlowSymbols.NONE
                            // NONE means the collector is running. Marking it PENDING makes its
                            // next getAndSet see the update instead of suspending.
                            if (current === none) {
                                do {
                                    if (updater.compareAndSet(slot, current, pending)) break@update
                                } while (updater.get(slot) === current)
                                continue
                            }
                            // the slot holds a suspended collector: clear it and resume it
                            do {
                                // Swapping the continuation for NONE before resuming means this
                                // path resumes it at most once.
                                if (updater.compareAndSet(slot, current, none)) {
                                    @Suppress("UNCHECKED_CAST")
                                    (current as CancellableContinuation<Unit>).resumeWith(Result.success(Unit))
                                    break@update
                                }
                            } while (updater.get(slot) === current)
                        }
                    }
                }
            }
            // check if the value was updated again while we were updating the old one
            synchronized(this) {
                val latestSequence = sequence
                // Example: this pass started at 1 and sequence is still 1, so it becomes 2 and the
                // update is finished.
                if (latestSequence == curSequence) { // nothing changed, we are done
                    curSequence++ // make sequence even again
                    sequence = curSequence
                    return
                }
                // reread everything for the next loop under the lock
                curSlots = slots
                curSequence = latestSequence
            }
        }
    }

    override suspend fun emit(value: T) {
        updateState(value)
    }

    override val value: T
        get() {
            val nullState = SharedFlowSymbols.NULL
            val state = stateUpdater.get(this)
            @Suppress("UNCHECKED_CAST")
            return (if (state === nullState) null else state) as T
        }

    /**
     * Never suspends and always succeeds, because updateState only stores and wakes.
     */
    override fun tryEmit(value: T): Boolean {
        updateState(value)
        return true
    }

    public companion object {
        @JvmField
        public val stateUpdater: AtomicReferenceFieldUpdater<StateFlowImpl<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(StateFlowImpl::class.java, Any::class.java, "_state")
    }
}
