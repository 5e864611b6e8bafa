package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Returns the map stored under the key in the nearest context; fails if none exists.
class RequiredMapDelegate2(private val key: String) : ReadOnlyProperty<Any?, Any> {
    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): Any {
        // The !! below throws NullPointerException when no context in the chain holds a Map under
        // the key. Unlike DefaultPassDelegate, nothing is created.
        val context = (thisRef as CliktCommand).currentContext
        return context
            .selfAndAncestors()
            .mapNotNull(InstanceMapLookup(key))
            .firstOrNull()!!
    }
}
