/*
 * Maps a JSON Schema document's top-level keywords onto a serializable class, keeping nested
 * schema bodies as raw JSON elements.
 */
package com.quarobex.cli.config.validation.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Decoding fails if any key except properties or definitions is missing, since only those two have
 * defaults.
 */
@Serializable
data class Schema(
    @SerialName("\$schema")
    val schema: String,
    @SerialName("\$id")
    val id: String,
    val type: String,
    val default: Map<String, String>,
    val title: String,
    val description: String,
    val required: List<String>,
    val additionalProperties: Boolean,
    val properties: Map<String, JsonElement> = mutableMapOf(),
    val definitions: Map<String, Map<String, JsonElement>> = mutableMapOf(),
    val patternProperties: JsonObject,
)
