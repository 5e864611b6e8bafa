package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.BaseCliktCommand
import kotlin.reflect.KProperty
import kotlin.properties.ReadOnlyProperty

/**
 * Finds the nearest mutable map stored under [key] in the command's context chain. If there is none,
 * an empty one is created and stored in the current context.
 */
class ContextMapDelegate(private val key: String) : ReadOnlyProperty<Any?, Any?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        val context = (thisRef as BaseCliktCommand<*>).currentContext
        // The nearest context holding a mutable map wins. When none does, a new map is stored on
        // the current context only, so later reads from it reuse that map.
        return context
                .selfAndAncestors()
                .mapNotNull(ContextMapLookupChecked(key))
                .firstOrNull()
                ?: LinkedHashMap<String, Any?>().also {
                    context.data[key] = it
                }
    }
}
