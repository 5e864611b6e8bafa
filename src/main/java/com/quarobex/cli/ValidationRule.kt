package com.quarobex.cli

import kotlinx.serialization.json.JsonElement

/**
 * Checks a value of the right type; a non-null result is the error message.
 */
typealias MessageProvider = (value: Any, name: String, path: String) -> String?

/**
 * A null result from validate means the element passed. A "[TYPE]" prefix marks a wrong JSON type.
 */
abstract class ValidationRule(
    val name: String,
    val isRequired: Boolean,
    val validator: MessageProvider? = null,
) {
    /**
     * Validates the element against the rule.
     * @param path The path to the element.
     * @param element The element to validate.
     * @param report Whether to report errors. Used when walking through the element tree in a [CompositeRule].
     * @return A non-null error message if the element is invalid.
     */
    abstract fun validate(
        path: String,
        element: JsonElement,
        report: Boolean,
    ): String?

    protected fun format(parts: Array<String>) = Formatter.validationElementName(*parts)
}
