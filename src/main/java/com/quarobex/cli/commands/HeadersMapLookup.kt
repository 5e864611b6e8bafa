/*
 * Fetches a context's data entry for key as a mutable map, or null when it is missing or not a
 * map.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

class HeadersMapLookup(private val key: String) : (Context) -> MutableMap<String, Any?>? {
    override fun invoke(obj: Context): MutableMap<String, Any?>? {
        return obj.data[key] as? MutableMap<String, Any?>
    }
}
