package com.quarobex.cli

import com.quarobex.cli.transforms.Transformer

/**
 * Evaluates conditions: the outer list is AND, each inner list is OR. An empty list holds.
 */
object ConditionEvaluator {

    private val functions = listOf(
        ContainsFunction(),
        ContainsWordFunction(),
        EmptyFunction(),
        EndsWithFunction(),
        EqualsFunction(),
        StartsWithFunction(),
    )

    fun evaluate(t: Transformer, conditions: List<List<String>>): Boolean {
        return conditions.all { alternatives -> alternatives.any { evaluateItem(t, it) } }
    }

    /**
     * Reads "name:arg1,arg2" like an operation: the name is matched case-insensitively and each
     * argument is expanded and decoded. An unknown name throws [UnknownConditionException].
     */
    private fun evaluateItem(t: Transformer, item: String): Boolean {
        val name = item.substringBefore(":", item).trim().lowercase()
        val args = if (item.contains(":")) {
            item.substringAfter(":", "")
                .split(",")
                .map { t.expand(it).decodePlaceholders() }
        } else {
            emptyList()
        }
        val function = functions.find { it.name.lowercase() == name } ?: throw UnknownConditionException(item)
        // Nothing sets case-insensitive matching, so comparisons are case-sensitive.
        return function.evaluate(args, item, false)
    }
}
