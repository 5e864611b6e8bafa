package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

/**
 * Transform that trims leading whitespace when given no argument, or leading repeats of one given
 * character, so "--x" with "-" gives "x". Two or more arguments, or an argument not exactly one
 * character long, throw TransformException.
 */
class TrimStartOperation : Transform() {
    override val operationName = "trimStart"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        return when {
            arguments.isEmpty() -> value.trimStart()
            arguments.size != 1 -> throw TransformException(operationName, input, "The operation expects 1 parameter.")
            arguments[0].length != 1 -> throw TransformException(operationName, input, "The parameter must be single character.")
            else -> value.trimStart(arguments[0][0])
        }
    }
}
