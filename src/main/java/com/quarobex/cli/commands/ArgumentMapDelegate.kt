package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A delegate that gets access to a required Map<String,Any?> value in the current Context */
class ArgumentMapDelegate(private val key: String) : ReadOnlyProperty<CliktCommand, Map<String, Any?>> {
    override fun getValue(thisRef: CliktCommand, property: KProperty<*>): Map<String, Any?> {
        val currentContext = thisRef.currentContext
        // The first map found walking up from the current context is used. Finding none throws.
        return currentContext.selfAndAncestors().mapNotNull(ArgumentMapLookup(key)).firstOrNull()!!
    }
}
