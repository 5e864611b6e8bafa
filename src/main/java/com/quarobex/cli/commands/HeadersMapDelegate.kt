package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A delegate that gets access to a MutableMap value in the current Context, creating it if missing */
class HeadersMapDelegate(private val key: String) : ReadOnlyProperty<CliktCommand, MutableMap<String, Any?>> {
    override fun getValue(thisRef: CliktCommand, property: KProperty<*>): MutableMap<String, Any?> {
        val currentContext = thisRef.currentContext
        // If no context holds the map, a new empty one is stored on the current context, so later
        // reads there see the same instance.
        return currentContext.selfAndAncestors().mapNotNull(HeadersMapLookup(key)).firstOrNull()
            ?: LinkedHashMap<String, Any?>().also { currentContext.data[key] = it }
    }
}
