/*
 * Turns a glob into an anchored Regex in which ? matches one character, * matches within one path
 * segment and ** matches across slashes; backslashes become forward slashes first.
 */
package com.quarobex.cli

internal object GlobConverter {

    private val specialChars = charArrayOf('<', '(', '[', '{', '\\', '^', '=', '$', '!', '|', ']', '}', ')', '?', '*', '+', '.', '>')

    fun globToRegex(glob: String): Regex {
        // Wildcards become placeholder words before escaping so they are not escaped, and ** is
        // replaced before * so it is not read as two single stars.
        val normalized = glob
            .replace("\\", "/")
            .replace("?", "~~QUESTION_MARK~~")
            .replace("**", "~~DOUBLE_STAR~~")
            .replace("*", "~~SINGLE_STAR~~")

        val escaped = buildString {
            for (c in normalized) {
                if (c in specialChars) {
                    append("\\")
                }
                append(c)
            }
        }

        val pattern = escaped
            .replace("~~QUESTION_MARK~~", ".")
            .replace("~~SINGLE_STAR~~", "[^/]*")
            .replace("~~DOUBLE_STAR~~", ".*")

        return Regex("^$pattern$")
    }
}

internal fun String.globToRegex() = GlobConverter.globToRegex(this)
