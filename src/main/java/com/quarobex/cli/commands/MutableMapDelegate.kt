package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A delegate that gets access to a MutableMap<String,Any?> value in the current Context, creating it if missing */
class MutableMapDelegate(private val key: String) : ReadOnlyProperty<CliktCommand, MutableMap<String, Any?>> {
    /**
     * Searches this context and then each ancestor, and the nearest map wins. If none exists, a
     * new empty map is stored on the current context.
     */
    override fun getValue(thisRef: CliktCommand, property: KProperty<*>): MutableMap<String, Any?> {
        val currentContext = thisRef.currentContext
        return currentContext.selfAndAncestors().mapNotNull(MutableMapLookup(key)).firstOrNull()
            ?: LinkedHashMap<String, Any?>().also { currentContext.data[key] = it }
    }
}
