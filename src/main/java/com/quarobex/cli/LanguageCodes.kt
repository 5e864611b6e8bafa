/*
 * Formats and parses locale codes made of a language plus an optional region and script.
 * formatLocaleName chooses one of four caller-supplied patterns by which of region and script are
 * non-blank, and applyLocalePattern fills its placeholders with normalized casing.
 * parseLanguageCode goes the other way, accepting "-", "_" or "#" as separators and telling script
 * from region by segment length.
 */
package com.quarobex.cli

/**
 * Methods related to language codes.
 */
object LanguageCodes {

  // Pattern placeholders: LL = language, RR = region, SCRP = script.
  private fun applyLocalePattern(
    pattern: String,
    language: String,
    region: String,
    script: String
  ): String {
    // Casing is fixed here whatever the input: language lowercase, region uppercase, script
    // lowercase with its first letter titlecased, so "EN", "us", "LATN" into "LL-SCRP-RR" gives
    // "en-Latn-US".
    val outputLanguage = language.lowercase();
    val outputLocale =
      pattern.replace("LL", outputLanguage);
    val outputRegion = region.uppercase();
    val outputScript = script.lowercase();
    var interimLocale =
      outputLocale.replace("RR", outputRegion);
    interimLocale = interimLocale.replace(
      "SCRP",
      outputScript.replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase() else c.toString() });
    return interimLocale;
  }

  fun formatLocaleName(
    language: String,
    region: String,
    script: String,
    languageFormat: String,
    languageRegionFormat: String,
    scriptLanguageFormat: String,
    languageRegionScriptFormat: String): String {
    // Blank includes whitespace-only, so a region of " " counts as absent and selects a pattern
    // without RR.
    if (
      region.isNotBlank() && script.isNotBlank()
    ) {
      return applyLocalePattern(
        languageRegionScriptFormat,
        language,
        region,
        script
      );
    } else if (
      region.isBlank() && script.isNotBlank()
    ) {
      return applyLocalePattern(
        scriptLanguageFormat,
        language,
        region,
        script
      );
    } else if (
      region.isNotBlank() && script.isBlank()
    ) {
      return applyLocalePattern(
        languageRegionFormat,
        language,
        region,
        script
      );
    } else {
      return applyLocalePattern(
        languageFormat,
        language,
        region,
        script
      );
    }
  }

  fun parseLanguageCode(
    value: String
  ): LanguageCode {
    // Unifying the separators first lets "zh_Hant_TW" and "zh-Hant-TW" parse alike.
    val formatted = value.replace("_", "-").replace("#", "-")

    val valueParts = formatted.split("-")
    check(valueParts.isNotEmpty()) { "Invalid language code `${value}`." }
    // The first segment is taken as the language with no length check, so an empty input gives an
    // empty language and no region or script.
    var language = valueParts[0].lowercase()
    var script = ""
    var region = ""
    if (valueParts.size > 1) {
      // Length decides the slot: 4 characters is a script, 2 or 3 a region, any other length
      // throws IllegalStateException.
      if (valueParts[1].length == 4) {
        val segment = valueParts[1].lowercase()
        script = segment.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else "$it" }
      } else if (valueParts[1].length == 2 || valueParts[1].length == 3) {
        region = valueParts[1].uppercase()
      } else {
        throw IllegalStateException("Invalid language code `${value}`.")
      }
    }
    if (valueParts.size > 2) {
      if (valueParts[2].length == 4) {
        // check also throws IllegalStateException, here when the third segment fills a slot the
        // second already took, as in "en-US-GB".
        check(script.isBlank()) { "Invalid language code `${value}`." }
        val segment = valueParts[2].lowercase()
        script = segment.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else "$it" }
      } else if (valueParts[2].length == 2 || valueParts[2].length == 3) {
        check(region.isBlank()) { "Invalid language code `${value}`." }
        region = valueParts[2].uppercase()
      } else {
        throw IllegalStateException("Invalid language code `${value}`.")
      }
    }
    // "zh_Hant_TW" yields language "zh", region "TW", script "Hant", passed to LanguageCode in
    // that order.
    return LanguageCode(language, region, script)
  }
}

/** [LanguageCodes.formatLocaleName] with the receiver as the language. */
fun String.formatLocaleName(
  region: String,
  script: String,
  languageFormat: String,
  languageRegionFormat: String,
  scriptLanguageFormat: String,
  languageRegionScriptFormat: String
): String = LanguageCodes.formatLocaleName(
  this, region, script, languageFormat, languageRegionFormat, scriptLanguageFormat, languageRegionScriptFormat
)

/** [LanguageCodes.parseLanguageCode] of the receiver. */
fun String.parseLanguageCode(): LanguageCode = LanguageCodes.parseLanguageCode(this)
