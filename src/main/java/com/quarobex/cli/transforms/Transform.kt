package com.quarobex.cli.transforms

/**
 * One operation of a transformation chain, found by [name] in [TransformRuleApplier].
 */
abstract class Transform {

    /** Subclasses override either this or [name]; [name] falls back to it. */
    open val operationName: String get() = ""

    open val name: String get() = operationName

    /**
     * Returns the result for [text]. [params] are the decoded parameters and [input] is the
     * operation's command text, used in error messages.
     */
    abstract fun apply(text: String, params: List<String>, input: String): String
}
