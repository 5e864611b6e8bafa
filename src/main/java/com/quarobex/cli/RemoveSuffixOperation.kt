/*
 * Transform that strips a single non-empty suffix from the value, leaving the value unchanged when
 * it does not end with it. Any other argument count throws TransformException.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class RemoveSuffixOperation : Transform() {
    override val operationName = "removeSuffix"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        if (arguments.size != 1 || arguments[0].isEmpty()) {
            throw TransformException(operationName, input, "The operation expects one parameter that cannot be empty.")
        }

        return value.removeSuffix(arguments[0])
    }
}
