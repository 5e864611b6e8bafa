package com.quarobex.cli

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal class StringRule(name: String, required: Boolean, val defaultValue: String?, val title: String, val help: String, val enumName: String?, validator: MessageProvider?) : ValidationRule(name, required, validator) {

    override fun validate(path: String, element: JsonElement, report: Boolean): String? {
        // A JSON null gives null here, while numbers and booleans have content and pass as
        // strings.
        val value = (element as? JsonPrimitive)?.contentOrNull
        return when {
            // With no validator, any string value is accepted; otherwise the validator's result is
            // the error or null.
            value != null -> validator?.invoke(value, name, path)
            report -> "[TYPE] The element `${format(arrayOf(path, name))}` is required to be string."
            else -> null
        }
    }
}
