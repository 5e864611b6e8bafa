/*
 * Returns a context's data under the key if it is a MutableMap, else null.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

class CheckedMapLookup(private val key: String) : (Context) -> Map<*, *>? {
    override fun invoke(context: Context): Map<*, *>? {
        return context.data[key] as? MutableMap<*, *>
    }
}
