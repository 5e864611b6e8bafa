/*
 * Holds conversion settings for serialization, and both lists pass through custom converters.
 */
package com.quarobex.cli.config

import com.quarobex.cli.CommaListConverter
import com.quarobex.cli.ConversionOutputListConverter
import kotlinx.serialization.Serializable

/**
 * All three properties have defaults, so absent keys decode to "." and empty lists.
 */
@Serializable
data class Conversion(
    val folder: String = ".",
    @Serializable(with = CommaListConverter::class)
    val excludedLangs: List<String> = emptyList(),
    @Serializable(with = ConversionOutputListConverter::class)
    val actions: List<ConversionOutput> = emptyList(),
)
