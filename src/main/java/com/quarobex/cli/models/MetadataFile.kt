/*
 * Serializable metadata root holding project URL, base locale, languages and file entries.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class MetadataFile(
    val projectUrl: String,
    val baseLocale: String,
    val languages: List<MetadataLang>,
    val files: List<MetadataSingleFile>
)
