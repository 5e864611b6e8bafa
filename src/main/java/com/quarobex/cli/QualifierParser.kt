/*
 * Derives a locale tag from an Android resource directory name such as "values-en-rUS". Each
 * dash-separated part is checked against the qualifier list and skipped if it matches. Otherwise
 * the part is read as a "b+" tag, a language or a region. Directories with no language yield
 * "inherited".
 */
package com.quarobex.cli

object QualifierParser {

    // Android resource qualifiers; "<N>" stands for a number.
    private val qualifiers = arrayOf(
        "values",
        "mcc<N>",
        "mnc<N>",
        "ldrtl",
        "ldltr",
        "sw<N>dp",
        "w<N>dp",
        "h<N>dp",
        "small",
        "normal",
        "large",
        "xlarge",
        "long",
        "notlong",
        "round",
        "notround",
        "widecg",
        "nowidecg",
        "highdr",
        "lowdr",
        "port",
        "land",
        "car",
        "desk",
        "television",
        "appliance",
        "watch",
        "vrheadset",
        "night",
        "notnight",
        "ldpi",
        "mdpi",
        "hdpi",
        "xhdpi",
        "xxhdpi",
        "xxxhdpi",
        "nodpi",
        "tvdpi",
        "anydpi",
        "<N>dpi",
        "notouch",
        "finger",
        "keysexposed",
        "keyshidden",
        "keyssoft",
        "nokeys",
        "qwerty",
        "12key",
        "navexposed",
        "navhidden",
        "nonav",
        "dpad",
        "trackball",
        "wheel",
        "v<N>",
    )

    fun toLocaleTag(name: String): String {
        if (name == "values") {
            return "inherited"
        }
        var language: String? = null
        var region: String? = null
        for (part in name.split("-").dropLastWhile { it.isEmpty() }) {

            // Known qualifiers are skipped before the language check, so a three-letter qualifier
            // such as "car" is never taken as a language.
            val qualifierFound = qualifiers.any { q ->
                if (q.contains("<")) {
                    // Numeric patterns become regexes, so "v21" matches "v<N>" and "sw600dp"
                    // matches "sw<N>dp"; these matches are case-sensitive.
                    part.matches(Regex(q.replace("<N>", "([0-9]+)")))
                } else {
                    part.lowercase() == q
                }
            }
            if (qualifierFound) {
                continue
            }
            // A "b+" part is a complete tag and is returned at once with "+" turned into "-", e.g.
            // "b+sr+Latn" gives "sr-Latn"; later parts are ignored.
            if (part.lowercase().startsWith("b+")) {
                return part.substring(2).replace("+", "-")
            }
            // Only the first 2–3 character part becomes the language; an "r" part of 3–4
            // characters counts as a region only after that, e.g. "values-en-rUS" gives "en-US".
            if (part.length in 2..3 && language == null) {
                language = part.lowercase()
            } else if (part.lowercase().startsWith("r") && part.length in 3..4 && language != null) {
                region = part.substring(1).uppercase()
            }
        }
        // With no language, e.g. "values-night", the result is the same "inherited" marker as
        // plain "values".
        if (language == null) {
            return "inherited"
        }
        return if (region == null) {
            language.lowercase()
        } else {
            language.lowercase() + "-" + region.uppercase()
        }
    }
}
