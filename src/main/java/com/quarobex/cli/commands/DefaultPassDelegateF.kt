package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.BaseCliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Resolves the map stored under [key] in the command's context or its ancestors.
 */
class DefaultPassDelegateF(private val key: String) : ReadOnlyProperty<BaseCliktCommand<*>, Any> {
    override fun getValue(thisRef: BaseCliktCommand<*>, property: KProperty<*>): Any {
        val context = thisRef.currentContext
        // Searches like DefaultPassDelegateD, but with MapLookup. The outermost non-null result
        // wins. If every lookup is null, the !! throws.
        return context.selfAndAncestors().mapNotNull(MapLookup(key)).lastOrNull()!!
    }
}
