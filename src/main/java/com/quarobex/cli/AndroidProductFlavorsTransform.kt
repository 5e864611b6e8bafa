/*
 * For each parameter, which holds space-separated candidate names, finds the first candidate that
 * is among the camel-case words of the folder after src/, and reports hits as index:name pairs.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class AndroidProductFlavorsTransform : Transform() {
    override val name: String get() = "androidProductFlavors"

    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.isEmpty()) throw TransformException(name, input, "The operation expects at least one parameter.")

        var srcPart: String? = null
        if (text.startsWith("src/")) srcPart = text.substringAfter("src/").substringBefore("/")
        if (text.contains("/src/")) srcPart = text.substringAfter("/src/").substringBefore("/")
        if (srcPart == null) throw TransformException(name, input, "The input text is not containing Android's src/ as a path element.")

        val words = CamelCaseSplitter.splitWords(srcPart)

        // Each index is the parameter's position, so a group with no hit leaves a gap; e.g. params
        // ["free paid", "dev prod"] whose hits are paid and prod give "0:paid 1:prod".
        return params.mapIndexedNotNull { i, param ->
            val tokens = param.split(" ")
            val foundToken = tokens.firstOrNull { it in words }
            if (foundToken != null) "$i:$foundToken" else null
        }.joinToString(" ").trim()
    }
}
