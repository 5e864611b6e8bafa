/*
 * Validates a JSON object against its child rules, and offers builders that append string,
 * boolean, object and array children. validate walks the named (non-"*") children in order and
 * returns the first missing required key or child error. Without a wildcard child it then rejects
 * undeclared keys that do not start with "$". Last it defers to validateElement. A returned string
 * is the error; null means valid.
 */
package com.quarobex.cli

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class ObjectRule(name: String, required: Boolean, val title: String, val help: String) : CompositeRule(name, required) {

    fun addStringRule(name: String, required: Boolean, default: String? = null, title: String = "", help: String = "", enumName: String? = null, validator: MessageProvider? = null) {
        children.add(StringRule(name, required, default, title, help, enumName, validator))
    }

    fun addBooleanRule(name: String, required: Boolean, default: Boolean? = null, title: String = "", help: String = "") {
        children.add(BooleanRule(name, required, default, title, help))
    }

    /**
     * The block configures the new child before it is appended, so the child's own rules are
     * complete once the parent holds it.
     */
    fun addObjectRule(name: String, required: Boolean, title: String = "", help: String = "", block: ObjectRule.() -> Unit) {
        children.add(ObjectRule(name, required, title, help).apply(block))
    }

    fun addArrayRule(name: String, required: Boolean, title: String = "", help: String = "", block: ArrayRule.() -> Unit) {
        children.add(ArrayRule(name, required, title, help).apply(block))
    }

    override fun validate(path: String, element: JsonElement, report: Boolean): String? {
        if (element !is JsonObject) {
            // The "[TYPE]" tag lets the parent object recognise a type error. A non-object passes
            // when report is false, returning null.
            return if (report) "[TYPE] The element `${format(arrayOf(path, name))}` is required to be JSON object." else null
        }
        val current = format(arrayOf(path, name))
        val names = mutableSetOf<String>()
        val localChildren = children.filter { it.name != "*" }
        // A child reports type mismatches only when no other child has the same name. With
        // duplicated names, each rule returns null on a wrong type, so the value fails only on a
        // non-type error.
        localChildren.forEach { child ->
            val unique = children.count { it.name == child.name } == 1
            names.add(child.name)
            if (child.isRequired && !element.containsKey(child.name)) {
                return "The element `${format(arrayOf(path, name, child.name))}` is required but missing."
            }
            element[child.name]?.let { childElement ->
                child.validate(current, childElement, unique).let { result ->
                    if (result != null) {
                        return when {
                            // A child's type error loses its tag here, so one level up it is not
                            // mistaken for this object's own type error.
                            result.startsWith("[TYPE]") -> result.substringAfter("[TYPE]").trim()
                            else -> result
                        }
                    }
                }
            }
        }
        // For example, declared names {a} and keys {a, b, $id} leave [b], which gives the
        // single-element message.
        if (!hasWildcard()) {
            // Keys starting with "$" are always allowed.
            val remaining = (element.keys - names).filter { !it.startsWith("$") }
            if (remaining.isNotEmpty()) {
                return when {
                    remaining.size == 1 -> "Unexpected element: `${format(arrayOf(path, name, remaining.single()))}`."
                    else -> "Unexpected elements: ${remaining.map { quote(path, it) }.joinToString(", ") { it }}."
                }
            }
        }
        // Gets the parent path (validateProperty appends this object's name), plus every declared
        // child name.
        return validateElement(path, element, names)
    }

    private fun quote(path: String, key: String) = "`${format(arrayOf(path, name, key))}`"
}
