/*
 * Transform that trims trailing whitespace when given no argument, or trailing repeats of one
 * given character, so "x--" with "-" gives "x". Two or more arguments, or an argument not exactly
 * one character long, throw TransformException.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class TrimEndOperation : Transform() {
    override val operationName = "trimEnd"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        return when {
            arguments.isEmpty() -> value.trimEnd()
            arguments.size != 1 -> throw TransformException(operationName, input, "The operation expects 1 parameter.")
            arguments[0].length != 1 -> throw TransformException(operationName, input, "The parameter must be single character.")
            else -> value.trimEnd(arguments[0][0])
        }
    }
}
