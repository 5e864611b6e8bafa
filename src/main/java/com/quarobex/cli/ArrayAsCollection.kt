package com.quarobex.cli

import java.util.Arrays

/**
 * A readonly Collection that has a reference to given Array, so that elements cannot be removed or added.
 * The contains implementation uses the Array's contains method.
 */
private class ArrayAsCollection<T>(private val values: Array<out T?>, private val reuse: Boolean) :
    ReadOnlyMarker, Collection<T> {
    override fun isEmpty() = values.isEmpty()
    override fun contains(element: T) = values.contains(element)
    override fun containsAll(elements: Collection<T>) = elements.all { values.contains(it) }
    override fun iterator() = values.iterator()

    override fun toArray(): Array<Any> {
        val value = values
        // The backing array is shared only when reuse is set and its runtime type is exactly
        // Object[]; otherwise a copy is returned.
        if (reuse && value::class.java == Array<Any>::class.java) {
            @Suppress("UNCHECKED_CAST")
            return value as Array<Any>
        }
        return Arrays.copyOf(value, value.size, Array<Any>::class.java)
    }

    override fun <T1 : Any?> toArray(array: Array<T1>): Array<T1> {
        val result = if (array.size < values.size) {
            @Suppress("UNCHECKED_CAST")
            Arrays.copyOf(array, values.size) as Array<Any?>
        } else {
            @Suppress("UNCHECKED_CAST")
            array as Array<Any?>
        }
        for (index in values.indices) {
            result[index] = values[index]
        }
        // As Collection.toArray requires, a larger given array gets null just after the last
        // element.
        if (result.size > values.size) {
            result[values.size] = null
        }

        @Suppress("UNCHECKED_CAST")
        return result as Array<T1>
    }

    override val size: Int get() = values.size
}
