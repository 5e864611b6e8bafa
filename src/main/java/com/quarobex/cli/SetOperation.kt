/*
 * Transform that ignores the incoming value and returns its single argument, which may be empty.
 * Any other argument count throws TransformException.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class SetOperation : Transform() {
    override val operationName = "set"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        if (arguments.size != 1) {
            throw TransformException(operationName, input, "The operation expects one parameter.")
        }

        return arguments[0]
    }
}
