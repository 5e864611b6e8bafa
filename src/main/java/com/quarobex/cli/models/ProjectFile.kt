/*
 * Serializable record describing one project file by its identifiers, path, library, name and
 * zipCdnUri.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class ProjectFile(
    val shaId: String,
    val pathId: Short,
    val typeId: Short,
    val path: String,
    val library: String,
    val name: String,
    val zipCdnUri: String
)
