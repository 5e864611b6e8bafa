/*
 * Lower-cases the whole text with Kotlin's locale-independent lowercase() and rejects any
 * parameter.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class LowerCaseTransform : Transform() {
    override val name: String get() = "lowerCase"
    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.isNotEmpty()) throw TransformException(name, input, "The parameter must not be provided for this operation.")
        return text.lowercase()
    }
}
