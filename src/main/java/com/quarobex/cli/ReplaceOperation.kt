/*
 * Transform that replaces every occurrence of the first argument with the second, so "a" and "o"
 * turn "banana" into "bonono". It needs exactly two arguments, and the first must be non-empty.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class ReplaceOperation : Transform() {
    override val operationName = "replace"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        if (arguments.size != 2) {
            throw TransformException(operationName, input, "The operation expects 2 parameters.")
        }

        val old = arguments[0]
        val new = arguments[1]

        if (old.isEmpty()) {
            throw TransformException(operationName, input, "The first parameter must not be empty.")
        }

        return value.replace(old, new)
    }
}
