/*
 * Serializable entry keyed by string, whose source and translation hold any JSON value, not only
 * strings.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class TranslatedItem(
    val key: String,
    val source: JsonElement,
    val translation: JsonElement
)
