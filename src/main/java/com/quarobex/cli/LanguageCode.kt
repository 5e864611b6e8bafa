package com.quarobex.cli

/**
 * A parsed language code; blank [region] or [script] means none.
 */
data class LanguageCode(val language: String, val region: String, val script: String)
