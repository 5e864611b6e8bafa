package com.quarobex.cli

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

class IntegerRule(name: String,
                  required: Boolean,
                  val defaultValue: Int?,
                  val title: String,
                  val help: String,
                  validator: MessageProvider?) : ValidationRule(
    name = name,
    isRequired = required,
    validator = validator) {

    override fun validate(path: String, element: JsonElement, report: Boolean): String? {
        if (element is JsonPrimitive) {
            (element.intOrNull ?: element.contentOrNull?.toIntOrNull())?.let {
                // A non-null validator result is returned even when report is false. It acts as a
                // non-type error for a value of the right type.
                validator?.invoke(it, name, path)?.let {
                    return it
                }
                return null
            }
        }
        return if (report) "[TYPE] The element `${Formatter.validationElementName(path, name)}` is required to be integer." else null
    }
}
