package com.quarobex.cli

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement

/**
 * Configured JSON instances and decoding helpers.
 */
object JsonSupport {
    val lenientJson = Json(builderAction = ::configureLenient)
    val prettyJson = Json(builderAction = ::configurePretty)
    val strictJson = Json(builderAction = ::configureStrict)

    /**
     * Input is trimmed first, so surrounding whitespace or newlines do not affect decoding.
     */
    fun <T> decodeWith(deserializer: DeserializationStrategy<T>, payload: String): T =
        strictJson.decodeFromString(deserializer, payload.trim())

    /**
     * Uses strictJson, like decodeWith, and trims the same way.
     */
    fun parseJson(payload: String): JsonElement =
        strictJson.decodeFromString(JsonElement.serializer(), payload.trim())

    private fun configureLenient(builder: JsonBuilder) {
        builder.d(true)
    }

    private fun configurePretty(builder: JsonBuilder) {
        builder.b(true)
        builder.c(true)
        builder.a(true)
    }

    /**
     * Differs from prettyJson only in the value passed to a.
     */
    private fun configureStrict(builder: JsonBuilder) {
        builder.b(true)
        builder.c(true)
        builder.a(false)
    }
}
