package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context
import com.quarobex.cli.ContextFunction

/**
 * Returns the value stored under [key] in the given context's data if it is a [Map], or null otherwise.
 */
class ContextMapLookup(private val key: String) : ContextFunction {

    override fun invoke(context: Any?) : Any? {
        // Only the Map type is checked; key and value types are not verified at runtime, and a
        // non-Context argument throws.
        return (context as Context).data[key] as? Map<String, Any?>
    }
}
