/*
 * Serializable per-file entry; library, module, buildType and productFlavors are nullable but,
 * unlike MetadataLang's, have no defaults.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class MetadataSingleFile(
    val cdnHash: String,
    val file: String,
    val path: String,
    val library: String?,
    val module: String?,
    val buildType: String?,
    val productFlavors: List<String>?,
    val cdnFiles: Map<String, String>
)
