/*
 * Picks which of the given names appears among the camel-case words of the folder right after src/
 * in a path, returning the first matching parameter or an empty string.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class AndroidBuildTypeTransform : Transform() {
    override val name: String get() = "androidBuildType"

    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.isEmpty()) throw TransformException(name, input, "The operation expects at least one parameter.")

        var srcPart: String? = null
        if (text.startsWith("src/")) srcPart = text.substringAfter("src/").substringBefore("/")
        // Runs after the leading src/ check, so it wins when both match; e.g.
        // "app/src/stagingDebug/res" gives srcPart "stagingDebug".
        if (text.contains("/src/")) srcPart = text.substringAfter("/src/").substringBefore("/")
        if (srcPart == null) throw TransformException(name, input, "The input text is not containing Android's src/ as a path element.")

        val words = CamelCaseSplitter.splitWords(srcPart)
        return params.firstOrNull { it in words } ?: ""
    }
}
