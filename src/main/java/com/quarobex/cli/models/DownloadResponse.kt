/*
 * Serializable project download reply with identity, base language and files; missing CDN fields
 * decode as empty strings.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class DownloadResponse(
    val projectId: String,
    val projectUrl: String,
    val projectCdnJson: String = "",
    val projectCdnJs: String = "",
    val baseLangId: Short,
    val baseLang: String,
    val files: List<DownloadFile>
)
