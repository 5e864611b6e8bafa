/*
 * Treats a JSON primitive as a boolean when it parses as a JSON boolean, or when its text,
 * ignoring case, is true, false, yes, no, y or n.
 */
package com.quarobex.cli

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

class BooleanRule(name: String,
                  required: Boolean,
                  val defaultValue: Boolean?,
                  val title: String,
                  val help: String) : ValidationRule(
    name = name,
    isRequired = required) {

    override fun validate(path: String, element: JsonElement, report: Boolean): String? {
        if (element is JsonPrimitive) {
            element.booleanOrNull?.let { return null }
            element.contentOrNull?.let { content ->
                if (content.lowercase() in arrayOf("true", "false", "yes", "no", "y", "n")) {
                    return null
                }
            }
        }
        // Objects, arrays and other text such as `1` or `on` end here. With report false no
        // message is built, so a value of the wrong type yields null, the same as a valid one.
        return if (report) "[TYPE] The element `${Formatter.validationElementName(path, name)}` is required to be boolean." else null
    }
}
