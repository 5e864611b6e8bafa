/*
 * Serializable reply with a result flag; items and message fall back to null when the payload
 * omits them.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class TranslateResponse(
    val result: Boolean,
    val items: List<TranslatedItem>? = null,
    val message: String? = null
)
