/*
 * Delegate that searches the owning CliktCommand's context, then its ancestors, and returns the
 * first non-null ContextMapLookup result for the key, throwing if there is none.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class CheckedRequiredMapDelegate(private val key: String) : ReadOnlyProperty<Any?, Any> {
    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): Any {
        return (thisRef as CliktCommand)
            .currentContext
            .selfAndAncestors()
            .mapNotNull(ContextMapLookup(key))
            .firstOrNull()!!
    }
}
