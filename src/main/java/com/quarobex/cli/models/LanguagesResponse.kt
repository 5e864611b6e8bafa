/*
 * Serializable per-language record of id, code, name, flags and counts; with no defaults, decoding
 * needs every field.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class LanguagesResponse(
    val id: Short,
    val isSource: Boolean,
    val code: String,
    val name: String,
    val total: Int,
    val review: Int,
    val current: Int,
    val sourceChanged: Int,
    val needImprovement: Int,
    val published: Boolean
)
