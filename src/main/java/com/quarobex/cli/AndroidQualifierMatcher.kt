/*
 * Recognises Android values folders whose dash-separated qualifiers name a language and optional
 * region, such as values-en-rUS, and returns them with those tokens removed from the path. match
 * takes the first values- segment and skips every token that is a known configuration qualifier.
 * It reads the first remaining two- or three-character token as the language and a later three- or
 * four-character token starting with r as the region. It returns the result only if
 * LanguageTagValidator accepts the pair.
 */
package com.quarobex.cli

/**
 * Matches Android resource directory qualifiers like `values-en`, `values-en-rUS`.
 */
class AndroidQualifierMatcher : QualifierMatcher() {

    /**
     * Entries containing <N> become regexes with a digit group, so sw600dp or v21 count as
     * configuration qualifiers; that regex test is case-sensitive, while plain names are compared
     * with the token lowercased.
     */
    private val qualifierNames = listOf(
        "mcc<N>", "mnc<N>", "ldrtl", "ldltr",
        "sw<N>dp", "w<N>dp", "h<N>dp",
        "small", "normal", "large", "xlarge",
        "long", "notlong",
        "round", "notround",
        "widecg", "nowidecg",
        "highdr", "lowdr",
        "port", "land", "car", "desk",
        "television", "appliance", "watch", "vrheadset",
        "night", "notnight",
        "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi", "nodpi", "tvdpi", "anydpi", "<N>dpi",
        "notouch", "finger", "keysexposed", "keyshidden", "keyssoft", "nokeys",
        "qwerty", "12key", "navexposed", "navhidden", "nonav",
        "dpad", "trackball", "wheel",
        "v<N>"
    )

    override fun match(path: String, qualifierOnly: Boolean): LocaleQualifiers? {
        if (qualifierOnly) return null

        val data = path.split(Regex("/|\\\\")).firstOrNull { it.startsWith("values-") } ?: return null
        val allQualifiers = data.split("-")
        // Trailing empty tokens from a folder name ending in a dash are dropped; the leading
        // values token is too long to be read as a language.
        val lastNonEmpty = allQualifiers.indexOfLast { it.isNotEmpty() }
        val relevantQualifiers = if (lastNonEmpty >= 0) allQualifiers.take(lastNonEmpty + 1) else emptyList()

        var localeCode: String? = null
        var regionCode: String? = null

        for (qualifier in relevantQualifiers) {
            var isTag = false

            for (possibility in qualifierNames) {
                if (possibility.contains("<")) {
                    val pattern = possibility.replace("<N>", "([0-9]+)")
                    if (qualifier.matches(Regex(pattern))) {
                        isTag = true
                        break
                    }
                } else {
                    if (qualifier.lowercase() == possibility) {
                        isTag = true
                        break
                    }
                }
            }
            if (isTag) continue

            // A later r token overwrites an earlier region; a second two-character token after the
            // language matches neither branch and is ignored.
            if (qualifier.length in 2..3 && localeCode == null) {
                localeCode = qualifier.lowercase()
            } else if (qualifier.length in 3..4 && qualifier.lowercase().startsWith("r") && localeCode != null) {
                regionCode = qualifier.substring(1).uppercase()
            }
        }

        val lang = localeCode ?: return null

        // Only the qualifier tokens of the values folder go, in whatever case they were written.
        var strippedData = "$data-".replaceFirst("-$lang-", "-", ignoreCase = true)
        regionCode?.let { strippedData = strippedData.replaceFirst("-r$it-", "-", ignoreCase = true) }
        // Example: res/values-en-rUS/strings.xml gives values-en-rUS-, then values-rUS-, then
        // values-, so the path becomes res/values/strings.xml.
        val strippedPath = path.replaceFirst(data, strippedData.dropLast(1))

        if (!LanguageTagValidator.isValidLocale(lang, regionCode, null, qualifierAllowThreeCharLanguage = true)) {
            return null
        }

        return LocaleQualifiers(
            locale = lang,
            region = regionCode?.uppercase() ?: "",
            script = "",
            path = strippedPath,
            alternatePath = "",
            isStructured = true,
        )
    }
}
