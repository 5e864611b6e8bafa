/*
 * Builds three shared kotlinx.serialization Json configurations from private builder functions.
 * Every decode goes through the lenient one after trimming surrounding whitespace, so unknown keys
 * are ignored and relaxed syntax such as unquoted strings is accepted.
 */
package com.quarobex.cli

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement

/**
 * Configured JSON instances and decoding helpers.
 */
object JsonSupport {
    /**
     * Only prettyPrint is changed here, so this instance stays strict: unknown keys or lenient
     * syntax make decoding fail.
     */
    val defaultPrettyJson = Json(builderAction = ::configureDefaultPretty)
    val prettyJson = Json(builderAction = ::configurePretty)
    val lenientJson = Json(builderAction = ::configureLenient)

    /**
     * A malformed payload makes decodeFromString throw instead of returning a value.
     */
    fun <T> decodeWith(deserializer: DeserializationStrategy<T>, payload: String): T =
        lenientJson.decodeFromString(deserializer, payload.trim())

    /**
     * Uses lenientJson, like decodeWith, and trims the same way.
     */
    fun parseJson(payload: String): JsonElement =
        lenientJson.decodeFromString(JsonElement.serializer(), payload.trim())

    private fun configureDefaultPretty(builder: JsonBuilder) {
        builder.prettyPrint = true
    }

    private fun configurePretty(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
        builder.prettyPrint = true
    }

    /**
     * Differs from prettyJson only in the value of prettyPrint.
     */
    private fun configureLenient(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
        builder.prettyPrint = false
    }
}
