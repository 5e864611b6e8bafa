/*
 * Derives a language tag from a file path, either from an Android values folder or from the file
 * name, and gives "unknown" when the android method finds no values folder.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class DetectLangTransform : Transform() {
    private val detectionMethods = listOf("android", "suffix")

    override val name: String get() = "detectLang"
    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.size != 1) throw TransformException(name, input, "The operation expects one parameter.")
        // The method name is compared in lowercase, so "Android" is accepted too.
        if (!detectionMethods.contains(params[0].lowercase())) throw TransformException(name, input, "Unknown detection method. Must be one of: ${detectionMethods.joinToString(", ")}")

        return when (params[0].lowercase()) {
            "android" -> {
                val parts = text.split("/")
                // Takes the first segment that is exactly values or starts with values-; e.g.
                // "res/values-de/strings.xml" yields values-de.
                val folder = parts.firstOrNull { it == "values" || it.startsWith("values-") }
                if (folder == null) "unknown" else QualifierParser.toLocaleTag(folder)
            }
            "suffix" -> {
                // Drops the directories and the last extension; e.g. "i18n/strings_de.json" gives
                // "strings_de".
                val name = text.substringAfterLast("/").substringBeforeLast(".")
                LanguageTagParser.findTag(name)
            }
            else -> "unknown"
        }
    }
}
