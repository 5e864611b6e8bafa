package com.quarobex.cli

/**
 * Root rules have an empty name and are not required, so the root path segment is empty.
 */
internal fun objectRule(block: ContextFunction) = ObjectRule("", false,"", "").apply(block)

internal fun arrayRule(block: ContextFunction): CompositeRule = ArrayRule("", false, "", "").apply(block)
