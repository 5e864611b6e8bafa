/*
 * Checks that a JSON element is an array, then validates each item against the wildcard child
 * rules, naming items by index such as `[0]`.
 */
package com.quarobex.cli

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

class ArrayRule(name:
                String,
                required: Boolean,
                val title: String,
                val help: String
) : CompositeRule(
    name = name,
    required = required
) {
    override fun validate(
        path: String,
        element: JsonElement,
        report: Boolean
    ): String? {
        if (element !is JsonArray) {
            return if (report) "[TYPE] The element `${Formatter.validationElementName(path, name)}` is required to be JSON array." else null
        }
        // With an empty skip set every index is checked, and validateElement returns the error
        // from the last failing item.
        return validateElement(
            path = path,
            element = element,
            skip = emptySet(),
        )
    }
}
