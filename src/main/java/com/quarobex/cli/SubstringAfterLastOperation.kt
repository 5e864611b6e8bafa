/*
 * Transform that returns the part after the last occurrence of a non-empty delimiter, so "a.b.c"
 * with "." gives "c". When the delimiter is absent, it returns the whole value.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

class SubstringAfterLastOperation : Transform() {
    override val operationName = "substringAfterLast"

    @Throws(TransformException::class)
    override fun apply(value: String, arguments: List<String>, input: String): String {
        if (arguments.size != 1 || arguments[0].isEmpty()) {
            throw TransformException(operationName, input, "The operation expects one parameter that cannot be empty.")
        }

        return value.substringAfterLast(arguments[0])
    }
}
