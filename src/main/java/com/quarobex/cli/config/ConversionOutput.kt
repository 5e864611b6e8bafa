/*
 * Holds the settings for one conversion output as a kotlinx.serialization data class, so each
 * decoded config entry becomes an immutable value. Custom serializers shape some fields:
 * conditions is decoded by PipeListConverter into a list of lists, the flags go through
 * BooleanValueConverter, and langExpansions goes through MapOfListsConverter.
 */
package com.quarobex.cli.config

import com.quarobex.cli.BooleanValueConverter
import com.quarobex.cli.PipeListConverter
import com.quarobex.cli.MapOfListsConverter
import kotlinx.serialization.Serializable

/**
 * Every property except type has a default, so decoding fails when type is missing. The nullable
 * flags keep an absent value (null) apart from an explicit false, while stop falls back to false.
 */
@Serializable
data class ConversionOutput(
    val group: String = "",
    @Serializable(with = PipeListConverter::class)
    val conditions: List<List<String>> = emptyList(),
    val stop: @Serializable(with = BooleanValueConverter::class) Boolean = false,
    val output: String = "",

    val langAliases: Map<String, String> = emptyMap(),
    @Serializable(with = MapOfListsConverter::class)
    val langExpansions: Map<String, List<String>> = emptyMap(),
    val keySeparator: String = ".",
    val includeKeys: List<String> = emptyList(),
    val excludeKeys: List<String> = emptyList(),
    val replacements: Map<String, String> = emptyMap(),
    val changeExtension: String? = null,

    val type: String,
    val arrayType: String? = null,
    val pluralType: String? = null,
    val forcePluralType: @Serializable(with = BooleanValueConverter::class) Boolean? = null,
    val forceArrayType: @Serializable(with = BooleanValueConverter::class) Boolean? = null,
    val filterStrings: @Serializable(with = BooleanValueConverter::class) Boolean? = null,
    val filterArrays: @Serializable(with = BooleanValueConverter::class) Boolean? = null,
    val filterPlurals: @Serializable(with = BooleanValueConverter::class) Boolean? = null,
    val params: Map<String, String> = emptyMap(),
)
