package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A delegate that gets access to a required Map<String,Any?> value in the current Context */
class OptionsMapDelegate(private val key: String) : ReadOnlyProperty<CliktCommand, Map<String, Any?>> {
    override fun getValue(thisRef: CliktCommand, property: KProperty<*>): Map<String, Any?> {
        val currentContext = thisRef.currentContext
        // The nearest context wins. It fails with a NullPointerException if no context holds a
        // map.
        return currentContext.selfAndAncestors().mapNotNull(OptionsMapLookup(key)).firstOrNull()!!
    }
}
