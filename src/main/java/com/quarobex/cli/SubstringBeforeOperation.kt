/*
 * Transform that returns the part before the first occurrence of a non-empty delimiter, so "a.b.c"
 * with "." gives "a". When the delimiter is absent, it returns the whole value.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class SubstringBeforeOperation : Transform() {
    override val operationName = "substringBefore"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        if (arguments.size != 1 || arguments[0].isEmpty()) {
            throw TransformException(operationName, input, "The operation expects one parameter that cannot be empty.")
        }

        return value.substringBefore(arguments[0])
    }
}
