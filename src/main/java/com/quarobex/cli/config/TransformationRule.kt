package com.quarobex.cli.config

import kotlinx.serialization.Serializable

/**
 * Transformation rule: a [name], a [source] and a string-based
 * [operations] chain. Every field is optional when decoding and is
 * omitted when encoding if it still holds its default.
 */
@Serializable
data class TransformationRule(
    val name: String = "",
    val source: String = "",
    val operations: List<String> = emptyList()
)
