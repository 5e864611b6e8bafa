/*
 * Serializable pair of user and comment strings, both required when decoding.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationEntry(
    val user: String,
    val comment: String
)
