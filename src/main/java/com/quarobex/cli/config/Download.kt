/*
 * Describes download settings read with kotlinx.serialization; every property has a default, so an
 * absent key falls back to it, and the annotated properties are read through the given custom
 * serializers instead of the default ones.
 */
package com.quarobex.cli.config

import com.quarobex.cli.BooleanValueConverter
import com.quarobex.cli.CommaListConverter
import com.quarobex.cli.DownloadOutputListConverter
import com.quarobex.cli.MapOfListsConverter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys "folder", "metadataVersion" and "files" fill basePath, version and outputs; basePath
 * defaults to "." and version to "1".
 */
@Serializable
data class Download(
    @SerialName("folder") val basePath: String = ".",
    @SerialName("metadataVersion") val version: String = "1",
    val metadataFileJson: String = "",
    val metadataFileJs: String = "",
    val metadataFileTs: String = "",
    @Serializable(with = BooleanValueConverter::class) val includeSourceLang: Boolean = false,
    val langAliases: Map<String, String> = mapOf(),
    @Serializable(with = MapOfListsConverter::class) val langExpansions: Map<String, List<String>> = mapOf(),
    @Serializable(with = CommaListConverter::class) val excludedLangs: List<String> = listOf(),
    @SerialName("files") @Serializable(with = DownloadOutputListConverter::class) val outputs: List<DownloadOutput> = listOf(),
)
