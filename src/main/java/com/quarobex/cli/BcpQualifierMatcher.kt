/*
 * Reads a language, optional script and optional region from the first b+ token of the first
 * values- segment, e.g. values-b+sr+Latn+RS, and returns the path with every -b+sr+Latn+RS
 * removed, here giving res/values/strings.xml.
 */
package com.quarobex.cli

/**
 * Matches BCP 47 Android qualifiers like `values-b+en+US`.
 */
class BcpQualifierMatcher : QualifierMatcher() {

    override fun match(path: String, qualifierOnly: Boolean): LocaleQualifiers? {
        if (qualifierOnly) return null

        val data = path.split(Regex("/|\\\\")).firstOrNull { it.startsWith("values-") } ?: return null
        val fullBcp = data.split("-").firstOrNull { it.startsWith("b+") } ?: return null
        val bcpString = fullBcp.substring(2)

        // Only the first three plus-separated parts are read; a four-character part is a script
        // and a two- or three-character part a region, so the third part overwrites a second part
        // of the same kind.
        val parts = bcpString.split("+")
        val localeCode = parts[0]
        var regionCode = ""
        var scriptCode = ""

        if (parts.count() > 1) {
            if (parts[1].length == 4) {
                scriptCode = parts[1]
            } else if (parts[1].length == 2 || parts[1].length == 3) {
                regionCode = parts[1]
            }
        }
        if (parts.count() > 2) {
            if (parts[2].length == 4) {
                scriptCode = parts[2]
            } else if (parts[2].length == 2 || parts[2].length == 3) {
                regionCode = parts[2]
            }
        }

        if (!LanguageTagValidator.isValidLocale(localeCode, regionCode, scriptCode, qualifierAllowThreeCharLanguage = true)) return null

        return LocaleQualifiers(
            locale = localeCode.lowercase(),
            region = regionCode.uppercase(),
            script = scriptCode.lowercase().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            path = path.replace("-$fullBcp", ""),
            alternatePath = "",
            isStructured = true,
        )
    }
}
