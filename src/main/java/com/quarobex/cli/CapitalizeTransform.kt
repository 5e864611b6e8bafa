/*
 * Upper-cases the first character of the text when it is lower-case and leaves the rest as is; it
 * takes no parameters and returns empty text unchanged.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class CapitalizeTransform : Transform() {
    override val name: String get() = "capitalize"
    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.isNotEmpty()) throw TransformException(name, input, "The parameter must not be provided for this operation.")
        return if (text.isNotEmpty()) {
            val first = text[0]
            // Char.uppercase() returns a String, which may be longer than one character for some
            // letters.
            val uppered = if (first.isLowerCase()) first.uppercase() else first.toString()
            uppered + text.substring(1)
        } else {
            text
        }
    }
}
