/*
 * Serializable language entry; region, script, aliasOf and expansionOf may be omitted from input,
 * defaulting to null.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class MetadataLang(
    val language: String,
    val region: String? = null,
    val script: String? = null,
    val isRtl: Boolean,
    val name: String,
    val localizedName: String,
    val aliasOf: String? = null,
    val expansionOf: String? = null
)
