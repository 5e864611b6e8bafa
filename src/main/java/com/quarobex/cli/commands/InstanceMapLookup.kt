/*
 * Returns a context's data under the key if it is any Map, else null.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

class InstanceMapLookup(private val key: String) : (Context) -> Map<*, *>? {
    override fun invoke(context: Context): Map<*, *>? {
        return context.data[key] as? Map<*, *>
    }
}
