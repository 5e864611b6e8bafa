/*
 * Capitalizes the first letter of every space-separated word, optionally leaving the first word
 * alone; apply checks the parameter and hands the choice to capitalizeEachWord.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class CapitalizeWordsTransform : Transform() {
    override val name: String get() = "capitalizeWords"

    private fun capitalizeEachWord(text: String, capitalizeFirstWord: Boolean): String {
        // Cleared only in the skip branch, so when capitalizeFirstWord is true it stays true and
        // is never consulted.
        var isFirstWord = true
        // Splitting on single spaces keeps empty words for runs of spaces, so the join restores
        // the spacing; e.g. "a  b" becomes "A  B".
        return text.split(" ").map { word ->
            if (isFirstWord && !capitalizeFirstWord) {
                isFirstWord = false
                word
            } else {
                if (word.isNotEmpty()) {
                    val first = word[0]
                    val uppered = if (first.isLowerCase()) first.uppercase() else first.toString()
                    uppered + word.substring(1)
                } else {
                    word
                }
            }
        }.joinToString(" ")
    }

    override fun apply(text: String, params: List<String>, input: String): String {
        return when {
            params.isEmpty() -> capitalizeEachWord(text, true)
            params.size == 1 -> {
                // Only the exact lowercase strings pass, so "True" is rejected; "false" keeps the
                // first word as it was.
                if (params[0] != "true" && params[0] != "false") {
                    throw TransformException(name, input, "The parameter must be `true` or `false`.")
                }
                capitalizeEachWord(text, params[0] == "true")
            }
            else -> throw TransformException(name, input, "The operation expects one or no parameters.")
        }
    }
}
