/*
 * Adds the single non-empty parameter to the end of the text; any other parameter count, or an
 * empty parameter, raises TransformException.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class AppendTransform : Transform() {
    override val name: String get() = "append"
    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.size != 1 || params[0].isEmpty()) throw TransformException(name, input, "The operation expects one parameter that cannot be empty.")
        return text + params[0]
    }
}
