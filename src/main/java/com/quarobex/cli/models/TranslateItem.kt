/*
 * Serializable translation item with a required key and JSON source, plus optional fields that
 * default to null.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Typing source as JsonElement lets it hold any JSON shape.
 */
@Serializable
data class TranslateItem(
    val key: String,
    val source: JsonElement,
    val comment: String? = null,
    val lengthLimit: Int? = null,
    val file: String? = null,
    val conversation: List<ConversationEntry>? = null,
    val similar: Map<String, String>? = null,
    val sharetm: List<ShareTmEntry>? = null,
)
