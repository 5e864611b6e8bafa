package com.quarobex.cli

/**
 * A condition function, found by [name] in [ConditionEvaluator].
 */
abstract class ExpressionFunction {

    abstract val name: String

    /**
     * Returns whether the condition holds for the decoded [args]. [value] is the condition's text,
     * used in error messages.
     */
    abstract fun evaluate(args: List<String>, value: String, ignoreCase: Boolean): Boolean
}
