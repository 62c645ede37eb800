/*
 * A base continuation that keeps its coroutine context and resolves, once, the continuation
 * produced by the context's f_2 element. releaseIntercepted hands that wrapper back and leaves a
 * completed marker in its place.
 */
package coroutine.continuation

import C0.d
import C0.e
import C0.f_2
import C0.i_2

/**
 * Continuation implementation that stores its coroutine context and caches
 * the continuation returned by the context's interceptor.
 */
abstract class ContextContinuation(
    completion: d<Any?>?,
    private val _context: i_2?,
) : BaseContinuationImpl(completion) {
    /**
     * Takes the context from completion. With a null completion the stored context is null, and
     * reading context then throws.
     */
    constructor(completion: d<Any?>?) : this(completion, completion?.context)

    override val context: i_2
        get() = _context!!

    @Transient
    private var intercepted: d<Any?>? = null

    /**
     * If the context has no element under e.a, this continuation itself is cached, so later calls
     * return this.
     */
    fun intercepted(): d<Any?> =
        intercepted
            ?: ((context.get(e.a) as f_2?)?.interceptContinuation(this) ?: this).also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Only a wrapper distinct from this is released. Afterwards the field holds
        // CompletedContinuation, so later intercepted() calls return that marker instead of
        // intercepting again.
        if (intercepted != null && intercepted !== this) {
            (context.get(e.a)!! as f_2).releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
