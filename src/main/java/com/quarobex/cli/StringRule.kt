package com.quarobex.cli

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal class StringRule(name: String, required: Boolean, val defaultValue: String?, val description: String, val hint: String, val enumName: String?, transform: MessageProvider?) : ValidationRule(name, required, transform) {

    override fun validate(path: String, element: JsonElement, required: Boolean): String? {
        // A JSON null gives null here, while numbers and booleans have content and pass as
        // strings.
        val value = (element as? JsonPrimitive)?.contentOrNull
        return when {
            // With no transform, any string value is accepted; otherwise the transform's result is
            // the error or null.
            value != null -> transform?.invoke(value, name, path)
            required -> "[TYPE] The element `${format(arrayOf(path, name))}` is required to be string."
            else -> null
        }
    }
}
