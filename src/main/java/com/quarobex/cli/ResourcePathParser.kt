/*
 * Finds a file's locale from its path and an alternate path, returning the locale parts with the
 * locale cut out of the paths. resolve runs findMatch on both, which tries each structured matcher
 * and falls back to buildQualifiers, a token scan against LanguageTagValidator's code sets.
 * resolve then picks one result, fills its blank paths from the inputs and tidies the path.
 */
package com.quarobex.cli

/**
 * Finds locale qualifiers in a path, trying each [QualifierMatcher] first and
 * falling back to a plain scan of the path.
 */
object ResourcePathParser {

    /**
     * The first matcher returning non-null wins; all three return null when qualifierOnly is set,
     * so the alternate path always reaches buildQualifiers.
     */
    private val matchers: List<QualifierMatcher> = listOf(
        BcpQualifierMatcher(),
        AndroidQualifierMatcher(),
        LprojPathMatcher(),
    )

    fun resolve(path: String, alternatePath: String): LocaleQualifiers? {
        val matched = findMatch(path, qualifierOnly = false)
        val altMatched = findMatch(alternatePath, qualifierOnly = true)
        // A structured main-path match beats an alternate-path match, which is always
        // unstructured; otherwise the alternate-path match beats an unstructured main-path match.
        val best: LocaleQualifiers = when {
            matched != null && altMatched != null && matched.isStructured -> matched
            altMatched != null -> altMatched
            matched != null -> matched
            else -> return null
        }
        var result = if (best.path.isBlank()) best.copy(path = path) else best
        result = if (result.alternatePath.isBlank()) result.copy(alternatePath = alternatePath) else result

        // Clean up path: trim slashes and drop a leading "./"
        var cleanPath = result.path.trim('/', '\\')
        if (cleanPath == ".")
            cleanPath = ""
        if (cleanPath.startsWith("./"))
            cleanPath = cleanPath.substring(2)
        result = result.copy(path = cleanPath)

        return result
    }

    private fun findMatch(path: String, qualifierOnly: Boolean): LocaleQualifiers? {
        for (matcher in matchers) {
            matcher.match(path, qualifierOnly)?.let { return it }
        }
        return buildQualifiers(path, qualifierOnly)
    }

    /**
     * Blind string-scan for language[-script][-region] patterns in path components.
     */
    private fun buildQualifiers(path: String, qualifierOnly: Boolean): LocaleQualifiers? {
        var locale = ""
        var previousLanguageFound = false
        var region = ""
        var regionIndex = -1
        var script = ""
        var scriptIndex = -1
        var languageIndex = -1

        // Region and script count only after a language with no unmatched token between; a later
        // language replaces the current one only while no region or script is set.
        fun check(qualifier: String, offset: Int) {
            if (LanguageTagValidator.regionCodes.contains(qualifier) && locale.isNotBlank() && previousLanguageFound) {
                region = qualifier
                regionIndex = offset
                return
            }
            if (LanguageTagValidator.scriptCodes.contains(qualifier) && locale.isNotBlank() && previousLanguageFound) {
                script = qualifier
                scriptIndex = offset
                return
            }
            // Alternate paths are matched against three-letter codes, main paths against
            // two-letter codes.
            val langCodes = if (qualifierOnly) LanguageTagValidator.threeLetterLanguages else LanguageTagValidator.twoLetterLanguages
            if (langCodes.contains(qualifier)) {
                if (locale.isBlank()) {
                    locale = qualifier
                    languageIndex = offset
                    previousLanguageFound = true
                } else if (region.isBlank() && script.isBlank()) {
                    locale = qualifier
                    languageIndex = offset
                    previousLanguageFound = true
                }
                return
            }
            previousLanguageFound = false
        }

        val trimmed = if (qualifierOnly) path else path.trim('/', '\\')
        // Offsets from splitQualifiers index into this escaped text, so the cut is made on it and
        // the marker is restored only in the returned paths.
        var escaped = escapeLcMessages(trimmed)

        splitQualifiers(if (qualifierOnly) escaped.substringBefore(".") else escaped) { part, offset ->
            check(part, offset)
        }

        if (locale.isNotBlank()) {
            var from = languageIndex
            // Each +1 covers one separator: the one after a language at offset 0, or the one
            // before each part otherwise. Example: locales/en/messages.json gives from 7 and to
            // 10; the / at 7 moves them to 8 and 11, the / at 10 pulls to back to 10, and the cut
            // en becomes folder.
            var to = from + locale.length + 1 + (if (regionIndex != -1) region.length + 1 else 0) + (if (scriptIndex != -1) script.length + 1 else 0)

            var needsFolderLanguageAdded: Boolean
            if (qualifierOnly) {
                val pathEndIndex = escaped.indexOf(".")
                // Example: with eng.json, if eng is a listed code, to is 4 and the dot is at 3, so
                // the cut leaves .json, which becomes file.json.
                if (to - 1 == pathEndIndex) {
                    to -= 1
                }
                needsFolderLanguageAdded = false // qualifierOnly: folder is always ""
            } else {
                val chars = escaped.toCharArray()
                val fromEndChar = chars[to - 1]
                val languageStartChar = chars[from]

                if (fromEndChar == '/' || fromEndChar == '\\') {
                    to -= 1
                }
                if (languageStartChar == '/' || languageStartChar == '\\') {
                    from += 1
                    if (to < chars.count()) {
                        to += 1
                    }
                }
                if (chars[to - 1] == '/' || chars[to - 1] == '\\') {
                    to -= 1
                }

                val leadingSeparator = from != 0 && (chars[from - 1] == '/' || chars[from - 1] == '\\')
                val trailingSeparator = to < chars.count() && (chars[to] == '/' || chars[to] == '\\')
                // The folder placeholder goes in only when the cut was a whole directory name,
                // keeping that level; in messages_en.json the language leaves with its underscore,
                // giving messages.json.
                needsFolderLanguageAdded = leadingSeparator && trailingSeparator
            }

            escaped = (if (from > 0) escaped.substring(0, from) else "") +
                (if (needsFolderLanguageAdded) "folder" else "") +
                (if (to < escaped.length) escaped.substring(to, escaped.length) else "")

            if (qualifierOnly && escaped.indexOf(".") == 0) {
                escaped = "file$escaped"
            }

            val resultLocale = locale.lowercase()
            val resultRegion = region.uppercase()
            val resultScript = script.lowercase().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            val resultPath = unescapeLcMessages(if (qualifierOnly) "" else escaped)
            val resultAltPath = unescapeLcMessages(if (qualifierOnly) escaped else "")

            return LocaleQualifiers(resultLocale, resultRegion, resultScript, resultPath, resultAltPath, false)
        }
        return null
    }

    /** Replaces LC_MESSAGES with an escaped marker. */
    private fun escapeLcMessages(input: String): String =
        input.replace("LC_MESSAGES", "@~LC_MESSAGES~@")

    private fun unescapeLcMessages(input: String): String =
        input.replace("@~LC_MESSAGES~@", "LC_MESSAGES")

    /**
     * Splits the lowercased string on every character other than a-z and 0-9.
     * Callback receives the qualifier and the index of the separator before it (0 for the first).
     */
    private fun splitQualifiers(string: String, callback: (String, Int) -> Unit) {
        var startIndex = 0
        val localeWords = StringBuilder()

        // Each character other than a-z and 0-9 becomes a single dash, so offsets line up with the
        // lowercased input and consecutive separators yield empty tokens.
        val normalizedString = string.lowercase().replace("[^a-z0-9]".toRegex(), "-")

        for ((index, char) in normalizedString.withIndex()) {
            if (char == '-') {
                callback(localeWords.toString(), startIndex)
                localeWords.clear()
                startIndex = index
            }
            if (char != '-') {
                localeWords.append(char)
            }
        }
        // The last token has no separator after it, so it is reported after the loop.
        callback(localeWords.toString(), startIndex)
    }
}
