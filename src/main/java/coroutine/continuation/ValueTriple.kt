/*
 * Holds three untyped, read-only values. Each constructor decides only which argument goes into
 * which slot.
 */
package coroutine.continuation

import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

class ValueTriple {
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?

    constructor(argumentRange: P0.d, argumentLists: Array<List<*>>?, method: Method?) {
        // The slots do not follow parameter order: the Method goes to first, the range to second
        // and the argument lists to third.
        second = argumentRange
        third = argumentLists
        first = method
    }

    constructor(classifierDescriptor: Z0.i_2, arguments: List<*>, parent: ValueTriple?) {
        first = classifierDescriptor
        second = arguments
        third = parent
    }

    constructor(first: Any?, second: Any?, third: Any?) {
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(first: r1.h_2?, second: A.g_2?) {
        this.first = first
        this.second = second
        // This form always starts third as a new, empty ConcurrentHashMap, so no two instances
        // share that map.
        third = ConcurrentHashMap<Any?, Any?>()
    }
}
