/*
 * Serializable request with from and to values, items to translate, engine and level defaults, and
 * a fallback that stays null unless set.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class TranslateRequest(
    val from: String,
    val to: String,
    val items: List<TranslateItem>,
    val engine: String = "quarobexAi",
    val level: String = "full",
    val fallback: String? = null
)
