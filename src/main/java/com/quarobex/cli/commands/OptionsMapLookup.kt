/*
 * Fetches a context's data entry for key as a map, or null when it is missing or not a map.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context

class OptionsMapLookup(private val key: String) : (Context) -> Map<String, Any?>? {
    override fun invoke(obj: Context): Map<String, Any?>? {
        return obj.data[key] as? Map<String, Any?>
    }
}
