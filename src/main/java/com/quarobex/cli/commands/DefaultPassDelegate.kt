package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Returns the map stored under the key in the nearest context, creating it on the current context if none exists.
class DefaultPassDelegate(private val key: String) : ReadOnlyProperty<Any?, Any> {

    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): Any {
        // Searches this context first, then its ancestors, so the nearest map wins.
        val commandContext = (thisRef as CliktCommand).currentContext
        // A new map is stored only on the current context, and later reads from here return that
        // same instance.
        return commandContext
            .selfAndAncestors()
            .mapNotNull(CheckedMapLookup(key))
            .firstOrNull() ?: LinkedHashMap<Any?, Any?>().also { commandContext.data[key] = it }
    }

}
