package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

/**
 * Returns the map stored under [key] in the given context, or null.
 */
class ParamMapLookup(private val key: String) : Function1<Context, Any?> {
    override fun invoke(it: Context): Any? {
        // The safe cast returns null for a missing key or a non-map value instead of throwing.
        return it.data.get(key) as? Map<*, *>
    }
}
