package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Represents a downloaded file.
 */
@Serializable
data class DownloadFile(
    val appendId: Int,
    val quarobexFileId: String = "",
    val quarobexFile: String = "",
    val quarobexSimple: Boolean = true,
    val quarobexBaseFileId: String = "",
    val quarobexCdnUri: String = "",
    val types: List<String>,
    val file: String,
    val path: String,
    val library: String,
    val module: String,
    val buildType: String,
    val productFlavors: List<String>,
    val groups: List<String>,
    val language: String,
    val region: String,
    val script: String,
    val langName: String,
    val langNameEn: String,
    val langRtl: Boolean,
    val langQuarobexId: Short,
    val langPluralJs: String? = null,
)
