/*
 * Normalizes language tags into the form language[-Script][-REGION], returning "unknown" when no
 * valid language part is found.
 */
package com.quarobex.cli

object LanguageTagParser {

    /**
     * Takes one to three parts: a lowercase 2–3 character language, then an optional title-case
     * 4-character script and an uppercase 2–3 character region taken from the third or second
     * part; any other part is dropped, e.g. "en-foo" gives "en".
     */
    private fun parseTag(tag: String): String? {
        val parts = tag.split('-')
        if (parts.size <= 0 || parts.size >= 4) return null

        if (parts[0].length !in 2..3 || parts[0].lowercase() != parts[0]) return null

        val script =
            if (parts.size > 2 && parts[2].lowercase().replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase()
                    else it.toString()
                } == parts[2] && parts[2].length == 4) {
                parts[2]
            } else if (parts.size > 1 && parts[1].lowercase().replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase()
                    else it.toString()
                } == parts[1] && parts[1].length == 4) {
                parts[1]
            } else null

        val region =
            if (parts.size > 2 && parts[2].uppercase() == parts[2] && parts[2].length in 2..3) {
                parts[2]
            } else if (parts.size > 1 && parts[1].uppercase() == parts[1] && parts[1].length in 2..3) {
                parts[1]
            } else null

        return parts[0] + (if (script != null) "-$script" else "") + if (region != null) {
            "-$region"
        } else ""
    }

    fun normalizeTag(tag: String): String {
        // Accepts "+" and "_" as separators, so "zh_Hant_TW" gives "zh-Hant-TW".
        return parseTag(tag.replace("+", "-").replace("_", "-")) ?: "unknown"
    }

    fun findTag(tag: String): String {
        val parts = tag.replace("+", "-").replace("_", "-").split("-")
        // Tries the longest prefix first, e.g. "en_US_extra_x" tries "en-US-extra" and yields
        // "en-US"; a prefix whose first part is all uppercase is skipped.
        for (p in 3 downTo 1) {
            val pt = parts.take(p)
            if (pt.size == p && pt[0].uppercase() != pt[0]) {
                parseTag(pt.joinToString("-"))?.let {
                    return it
                }
            }
        }
        return "unknown"
    }
}
