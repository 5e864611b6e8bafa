/*
 * Transform that uppercases the value with Kotlin's uppercase, which uses the invariant locale. It
 * throws TransformException if any argument is given.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class UpperCaseOperation : Transform() {
    override val operationName = "upperCase"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        if (arguments.isNotEmpty()) {
            throw TransformException(operationName, input, "The parameter must not be provided for this operation.")
        }

        return value.uppercase()
    }
}
