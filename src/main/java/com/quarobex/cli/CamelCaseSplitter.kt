/*
 * Splits camel-case text, with surrounding slashes trimmed, into lowercase words, e.g. "/fooBar/"
 * gives ["foo", "bar"].
 */
package com.quarobex.cli

object CamelCaseSplitter {

    fun splitWords(text: String): List<String> {
        val result = StringBuilder()
        val normalizedText = text.trim('/')

        normalizedText.forEach { c ->
            val str = "$c"
            // Any character that uppercasing leaves unchanged, digits included, starts a new word.
            if (str == str.uppercase() && result.isNotEmpty()) {
                result.append(" ")
            }
            result.append(str.lowercase())
        }

        return result.toString().split(" ")
    }
}
