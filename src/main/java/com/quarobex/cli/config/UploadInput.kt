/*
 * Holds the settings for one upload entry as a kotlinx-serializable value; every property has a
 * default, so missing keys fall back to it, and features and conditions are read through their own
 * custom serializers.
 */
package com.quarobex.cli.config

import com.quarobex.cli.CommaListConverter
import com.quarobex.cli.PipeListConverter
import com.quarobex.cli.models.UploadFile
import kotlinx.serialization.Serializable

/**
 * The escaped dollar keeps the default for file as the literal text ${autodetectFileWithFallback}
 * rather than Kotlin interpolation; type, features and remap default to null, and conditions
 * defaults to an empty list.
 */
@Serializable
data class UploadInput(
    val appendId: Int = 0,
    val type: String? = null,
    @Serializable(with = CommaListConverter::class)
    val features: List<String>? = null,
    @Serializable(with = PipeListConverter::class)
    val conditions: List<List<String>> = listOf(),
    val lang: String = "inherited",
    val group: String = "",
    val buildType: String = "",
    val productFlavors: String = "",
    val module: String = "",
    val library: String = "",
    val path: String = "",
    val file: String = "\${autodetectFileWithFallback}",
    val pattern: String = "",
    val excludes: List<String> = listOf(),
    val remap: UploadFile.Remap? = null,
)
