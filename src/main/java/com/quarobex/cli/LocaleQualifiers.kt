package com.quarobex.cli

/**
 * Locale found in a path, with the path and the alternate (file) path it was cut out of.
 * [isStructured] marks a match by a [QualifierMatcher] rather than the plain scan.
 */
data class LocaleQualifiers(
    val locale: String,
    val region: String,
    val script: String,
    val path: String,
    val alternatePath: String,
    val isStructured: Boolean,
)
