/*
 * Joins name segments into one camel-case identifier and falls back to "main" when nothing usable
 * is given.
 */
package com.quarobex.cli

object NameUtils {
    fun buildCamelName(parts: List<String>, singlePart: String): String {
        if ((parts.isEmpty() || (parts.size == 1 && parts.first().isBlank())) && singlePart.isEmpty()) {
            return "main"
        }

        // Each token keeps only the text after its first colon, and singlePart always comes last:
        // ["app:Foo", "bar"] with "baz" gives "fooBarBaz".
        val tokens = (parts + singlePart).map { it.substringAfter(":") }

        // An empty leading token leaves acc empty, so the next token is lowercased and not
        // capitalised.
        return tokens.fold(StringBuilder()) { acc, token ->
            if (acc.isEmpty()) {
                acc.append(token.lowercase())
            } else {
                val lower = token.lowercase()
                val cap = if (lower.isNotEmpty()) {
                    val first = lower.first()
                    val capLetter = if (first.isLowerCase()) first.titlecase() else first.toString()
                    capLetter + lower.substring(1)
                } else {
                    lower
                }
                acc.append(cap)
            }
        }.toString()
    }
}
