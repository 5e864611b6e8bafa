package com.quarobex.cli

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

abstract class CompositeRule(
    name: String,
    required: Boolean
) : ValidationRule(
    name = name,
    isRequired = required
) {
    /**
     * Children named "*" apply to every key of an object or every index of an array.
     */
    val children = mutableListOf<ValidationRule>()

    fun hasWildcard(): Boolean {
        return children.find { it.name == "*" } != null
    }

    /**
     * The children are added by reference, so both rules then share the same child instances.
     */
    fun mergeRules(other: CompositeRule) {
        children.addAll(other.children)
    }

    /**
     * Rules that are not ObjectRule are ignored.
     */
    fun mergeObjectRules(rule: ValidationRule) {
        if (rule is ObjectRule) {
            children.addAll(rule.children)
        }
    }

    fun stringSubtype(default: String? = null, validator: MessageProvider? = null) {
        val rule = StringRule("*",
            required = false,
            defaultValue = null,
            title = "",
            help = "",
            enumName = default,
            validator = validator)
        children.add(rule)
    }

    fun addObjectRule(block: ObjectRule.() -> Unit) {
        val rule = ObjectRule("*", false, "", "")
        rule.block()
        children.add(rule)
    }

    fun addArrayRule(block: ArrayRule.() -> Unit) {
        val rule = ArrayRule("*", false, "", "")
        rule.block()
        children.add(rule)
    }

    /**
     * Only objects and arrays are walked, and any other element passes. Every entry is checked,
     * and only the last error found is returned.
     */
    fun validateElement(path: String, element: JsonElement, skip: Set<String>): String? {
        if (element !is JsonArray && element !is JsonObject) return null

        val wildcardRules = children.filter { it.name == "*" }

        // Only the wildcard children are consulted here. Named children play no part.
        val rule: (key: String, value: JsonElement) -> String? = { key, value ->
            validateProperty(skip, path, this, wildcardRules, key, value)
        }

        var result: String? = null
        if (element is JsonObject) {
            for ((key, propertyValue) in element) {
                val error = rule(key, propertyValue)
                if (error != null) {
                    result = error
                }
            }
        }
        if (element is JsonArray) {
            for ((index, propertyValue) in element.withIndex()) {
                val error = rule("[$index]", propertyValue)
                if (error != null) {
                    result = error
                }
            }
        }

        return result
    }

    companion object {
        private fun validateProperty(skip: Set<String>, path: String, rule: CompositeRule, wildcardRules: List<ValidationRule>,  key: String, propertyValue: JsonElement): String? {
            // Keys in skip and keys starting with "$" are never checked. Array entries use
            // "[index]" as their key.
            if (!skip.contains(key) && !key.startsWith("$")) {
                val name = Formatter.validationElementName(path, rule.name, key)
                val results = wildcardRules.map { it.validate(name, propertyValue, true) }
                // If any matches, then there is no error because it's only a subset of values
                if (results.contains(null)) {
                    return null
                }
                // If all results are type errors then propose a valid rule type
                if (results.all { it!!.startsWith("[TYPE]") } ) {
                    val typeErrors = wildcardRules.joinToString(", ") {
                        when (it) {
                            is ObjectRule -> "JSON object"
                            is ArrayRule -> "JSON array"
                            is StringRule -> "string"
                            is IntegerRule -> "int"
                            is BooleanRule -> "bool"
                            else -> "unknown type"
                        }
                    }
                    return "The element `${name}` is required to be $typeErrors."
                }
                // Otherwise the first non-type error wins, such as a validator message.
                return results.filter { it != null && !it.startsWith("[TYPE]") }.firstOrNull()
            }
            return null
        }
    }
}
