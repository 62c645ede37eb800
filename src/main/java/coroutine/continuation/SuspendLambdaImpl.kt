/*
 * The same arity-2 lambda shape as LambdaImpl, but built on ContextContinuation, so it also
 * carries a context and a cached intercepted continuation.
 */
package coroutine.continuation

import C0.d
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambdaImpl(completion: d<Any?>?) :
    ContextContinuation(completion), FunctionBase<Any> {
    override val arity: Int = 2

    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
