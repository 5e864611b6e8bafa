/*
 * Reads a locale from the first .lproj folder in a path, such as zh-Hans.lproj or en_GB.lproj, and
 * returns a path in which every .lproj folder is renamed Base. The folder name is lowercased and
 * each character other than a-z and 0-9 becomes a dash. The first token is the language, and up to
 * two following tokens are sorted into script or region by length.
 */
package com.quarobex.cli

/**
 * Matches Apple .lproj directory paths.
 */
class LprojPathMatcher : QualifierMatcher() {

    override fun match(path: String, qualifierOnly: Boolean): LocaleQualifiers? {
        if (qualifierOnly) return null

        val lowercased = path.lowercase()

        val lproj = lowercased.split(Regex("/|\\\\"))
            .firstOrNull { it.endsWith(".lproj") } ?: return null

        // Extract the full locale string from the lproj directory.
        val filtered = lproj.lowercase().removeSuffix(".lproj")
        val localeParts = filtered.replace("[^a-z0-9]".toRegex(), "-").split("-")

        // Build alternate path: rename every .lproj folder to Base, keeping its original suffix
        val altPathParts = path.split(Regex("/|\\\\")).map { folder ->
            val lower = folder.lowercase()
            if (lower.endsWith(".lproj")) {
                "Base" + folder.substring(folder.length - 6, folder.length)
            } else {
                folder
            }
        }
        val altPath = altPathParts.joinToString("/")

        if (localeParts.isEmpty()) return null

        val language = localeParts[0]
        var region = ""
        var script = ""

        if (localeParts.count() > 1) {
            if (localeParts[1].length == 4) {
                script = localeParts[1]
            } else if (localeParts[1].length in 2..3) {
                region = localeParts[1]
            }
        }
        if (localeParts.count() > 2) {
            if (localeParts[2].length == 4) {
                script = localeParts[2]
            } else if (localeParts[2].length in 2..3) {
                region = localeParts[2]
            }
        }

        if (!LanguageTagValidator.isValidLocale(language, region, script, qualifierAllowThreeCharLanguage = true)) {
            return null
        }

        // The Base path goes into path, leaving alternatePath blank for ResourcePathParser.resolve
        // to fill with its input.
        return LocaleQualifiers(
            locale = language.lowercase(),
            region = region.uppercase(),
            script = script.lowercase().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
            path = altPath,
            alternatePath = "",
            isStructured = true,
        )
    }
}
