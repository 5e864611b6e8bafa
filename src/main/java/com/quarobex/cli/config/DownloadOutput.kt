/*
 * Describes one download output entry, read with kotlinx.serialization.
 */
package com.quarobex.cli.config

import com.quarobex.cli.BooleanValueConverter
import com.quarobex.cli.PipeListConverter
import kotlinx.serialization.Serializable

/**
 * conditions, a list of lists, goes through PipeListConverter; stop defaults to true and
 * changeExtension to null.
 */
@Serializable
data class DownloadOutput(
    val group: String = "",
    @Serializable(with = PipeListConverter::class) val conditions: List<List<String>> = listOf(),
    @Serializable(with = BooleanValueConverter::class) val stop: Boolean = true,
    val output: String = "",
    val changeExtension: String? = null,
)
