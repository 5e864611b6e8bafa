/*
 * Describes one upload entry as a kotlinx-serializable value with an optional nested remap.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode to those defaults.
 */
@Serializable
data class UploadFile (
    val appendId: Int = 0,
    val type: String? = null,
    val features: List<String>? = null,
    val lang: String = "inherited",
    val group: String = "",
    val buildType: String = "",
    val productFlavors: String = "",
    val module: String = "",
    val library: String = "",
    val path: String = "",
    val file: String = "",
    val remap: Remap? = null
) {
    /**
     * type is the only field without a default, so decoding a remap that lacks it fails.
     */
    @Serializable
    data class Remap (
        val type: String,
        val flatten: String? = null,
        val nest: String? = null,
        val array: String? = null,
        val plural: String? = null
    )
}
