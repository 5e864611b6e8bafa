/*
 * Gives a context's data value for the key when it is a Map, otherwise null.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

class MapLookup(private val key: String) : (Context) -> Map<*, *>? {
    override fun invoke(context: Context): Map<*, *>? {
        return context.data[key] as? Map<*, *>
    }
}
