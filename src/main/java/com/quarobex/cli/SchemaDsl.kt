/*
 * Internal DSL over the rule classes. objectSchema and typeSchema build an unnamed, optional root
 * and run a block on it, and the property and type helpers forward to the ObjectRule and
 * CompositeRule builders. Typed validator lambdas are adapted to MessageProvider through wrap.
 */
package com.quarobex.cli

internal fun objectSchema(block: ObjectRule.() -> Unit): ObjectRule = ObjectRule("", false,"", "").apply(block)

/**
 * The root is an ArrayRule but is returned typed as CompositeRule, so callers add accepted types
 * through the CompositeRule helpers.
 */
internal fun typeSchema(block: CompositeRule.() -> Unit): CompositeRule = ArrayRule("", false, "", "").apply(block)

/**
 * The DSL used by [ConfigSchemas]. Every rule keeps its schema title in `title` and its help text
 * in `help`; StringRule keeps its enum-set name in `enumName`.
 */
internal fun ObjectRule.stringProperty(name: String, required: Boolean, default: String? = null, title: String = "", help: String = "", enum: String? = null, validator: ((String, String, String) -> String?)? = null) =
    addStringRule(name, required, default, title, help, enum, wrap(validator))

internal fun ObjectRule.booleanProperty(name: String, required: Boolean, default: Boolean? = null, title: String = "", help: String = "") =
    addBooleanRule(name, required, default, title, help)

/**
 * ObjectRule has no integer builder, so this appends an IntegerRule to children directly.
 */
internal fun ObjectRule.integerProperty(name: String, required: Boolean, default: Int? = null, title: String = "", help: String = "", validator: ((Int, String, String) -> String?)? = null) {
    children.add(IntegerRule(name, required, default, title, help, wrap(validator)))
}

internal fun ObjectRule.objectProperty(name: String, required: Boolean, title: String = "", help: String = "", block: ObjectRule.() -> Unit) =
    addObjectRule(name, required, title, help, block)

internal fun ObjectRule.arrayProperty(name: String, required: Boolean, title: String = "", help: String = "", block: ArrayRule.() -> Unit) =
    addArrayRule(name, required, title, help, block)

/**
 * Each of these adds a wildcard ("*") child, one accepted type of the value or item.
 */
internal fun CompositeRule.stringType(enum: String? = null) = stringSubtype(default = enum)

internal fun CompositeRule.objectType(block: ObjectRule.() -> Unit) = addObjectRule(block)

internal fun CompositeRule.arrayType(block: ArrayRule.() -> Unit) = addArrayRule(block)

internal fun CompositeRule.addTypesFrom(schema: CompositeRule) = mergeRules(schema)

internal fun CompositeRule.addType(rule: ValidationRule) = mergeObjectRules(rule)

internal val CompositeRule.entries get() = children

internal fun joinKeyPath(path: String, name: String) = Formatter.validationElementName(path, name)

/**
 * The cast to an erased T is unchecked. A value of the wrong type, such as a String reaching an
 * integer validator, fails with ClassCastException only where the lambda uses it.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> wrap(validator: ((T, String, String) -> String?)?): MessageProvider? =
    validator?.let { { value, name, path -> it(value as T, name, path) } }
