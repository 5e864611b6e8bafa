package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

/**
 * Returns the map stored under [key] in the given context, or null.
 */
class ContextMapLookup3(private val key: String) : Function1<Context, Map<*,*>?> {
    override fun invoke(parent: Context): Map<*,*>? {
        // The safe cast returns null for a missing key or a non-map value.
        return parent.data[key] as? Map<*,*>
    }
}
