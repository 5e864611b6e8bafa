package com.quarobex.cli

import java.util.Locale

/**
 * Lowercase code sets for recognising language tags in paths.
 */
object LanguageTagValidator {

    /** ISO 639-1 codes. */
    val twoLetterLanguages: Set<String> = Locale.getISOLanguages().map { it.lowercase() }.toSet()

    /**
     * ISO 639-1 codes plus 3-letter ISO 639-2 codes: the alpha-3 form of each 2-letter code and
     * common languages that have no 2-letter code.
     */
    val threeLetterLanguages: Set<String> = twoLetterLanguages +
        twoLetterLanguages.map { Locale(it).isO3Language.lowercase() } +
        setOf(
            "ast", "bho", "ceb", "chr", "ckb", "crh", "csb", "dsb", "fil", "fur", "gsw", "haw", "hil",
            "hmn", "hsb", "ilo", "kab", "kok", "lij", "lmo", "mai", "mni", "nds", "nso", "prs", "quc",
            "sah", "sat", "scn", "sco", "sma", "smj", "smn", "sms", "syr", "szl", "tzm", "vec", "wuu",
            "yue", "zgh",
        )

    /** ISO 3166-1 alpha-2 codes plus the UN M.49 code 419 (Latin America). */
    val regionCodes: Set<String> = Locale.getISOCountries().map { it.lowercase() }.toSet() + "419"

    /** Common ISO 15924 codes. */
    val scriptCodes: Set<String> = setOf(
        "adlm", "arab", "aran", "armn", "beng", "bopo", "brai", "cakm", "cans", "cher", "copt", "cyrl",
        "cyrs", "deva", "ethi", "geor", "goth", "grek", "gujr", "guru", "hang", "hani", "hans", "hant",
        "hebr", "hira", "hmng", "hrkt", "jamo", "java", "jpan", "kali", "kana", "khmr", "knda", "kore",
        "laoo", "latf", "latg", "latn", "lepc", "limb", "mand", "mlym", "mong", "mtei", "mymr", "nkoo",
        "olck", "orya", "osge", "rohg", "runr", "saur", "sinh", "sund", "syrc", "tale", "talu", "taml",
        "tavt", "telu", "tfng", "tglg", "thaa", "thai", "tibt", "vaii", "yiii", "zinh", "zmth", "zsym",
        "zyyy", "zzzz",
    )

    /**
     * A blank or null [region] or [script] is accepted. With [qualifierAllowThreeCharLanguage] the
     * language may also be a 3-letter code.
     */
    fun isValidLocale(lang: String, region: String?, script: String?, qualifierAllowThreeCharLanguage: Boolean = false): Boolean {
        val languages = if (qualifierAllowThreeCharLanguage) threeLetterLanguages else twoLetterLanguages
        if (!languages.contains(lang.lowercase())) return false
        if (!region.isNullOrBlank() && !regionCodes.contains(region.lowercase())) return false
        if (!script.isNullOrBlank() && !scriptCodes.contains(script.lowercase())) return false
        return true
    }
}
