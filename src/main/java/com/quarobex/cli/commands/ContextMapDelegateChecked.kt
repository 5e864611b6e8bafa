package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.BaseCliktCommand
import kotlin.reflect.KProperty
import kotlin.properties.ReadOnlyProperty

/**
 * Returns the nearest map stored under [key] in the command's context chain; fails if there is none.
 */
class ContextMapDelegateChecked(private val key: String) : ReadOnlyProperty<Any?, Any?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any {
        // Searches from the current context outward; the !! throws NullPointerException when no
        // context in the chain holds a map under the key.
        return (thisRef as BaseCliktCommand<*>).currentContext
                .selfAndAncestors()
                .mapNotNull(ContextMapLookupPlain(key))
                .firstOrNull()!!
    }
}
