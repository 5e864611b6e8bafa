package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.BaseCliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Resolves the map stored under [key] in the command's context or its ancestors.
 */
class DefaultPassDelegateD(private val key: String) : ReadOnlyProperty<BaseCliktCommand<*>, Any> {
    override fun getValue(thisRef: BaseCliktCommand<*>, property: KProperty<*>): Any {
        val context = thisRef.currentContext
        // Searches this context and then its ancestors. The last match, the outermost one, wins.
        // If nothing matches, the !! throws.
        return context.selfAndAncestors().mapNotNull(ContextMapLookup3(key)).lastOrNull()!!
    }
}
