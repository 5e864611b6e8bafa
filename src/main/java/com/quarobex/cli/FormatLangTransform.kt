/*
 * Normalizes a language tag, splits it into language, script and region, and renders it with one
 * of four format patterns passed as parameters, one for each combination of parts.
 */
package com.quarobex.cli

import com.quarobex.cli.transforms.Transform

internal class FormatLangTransform : Transform() {
    override val name: String get() = "formatLang"
    override fun apply(text: String, params: List<String>, input: String): String {
        if (params.size != 4) throw TransformException(name, input, "The operation expects 4 parameters: ll, ll-rr, ll-scrp, ll-scrp-rr")
        val tag = LanguageTagParser.normalizeTag(text)
        if (tag == "unknown") throw TransformException(name, input, "The input string cannot be parsed to a valid language.")

        val parts = tag.split("-")
        val language = parts[0]
        var region = ""
        var script = ""
        if (parts.size > 1) {
            // A four-character subtag counts as script and any other as region; e.g. parts zh,
            // Hant, TW give script Hant and region TW.
            if (parts[1].length == 4) script = parts[1] else region = parts[1]
        }
        // A later subtag of the same kind overwrites the earlier one.
        if (parts.size > 2) {
            if (parts[2].length == 4) script = parts[2] else region = parts[2]
        }

        return LanguageCodes.formatLocaleName(language, region, script, params[0], params[1], params[2], params[3])
    }
}
