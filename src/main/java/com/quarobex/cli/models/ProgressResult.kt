/*
 * Carries one result's status string with its counters, last error text, flags and optional custom
 * identifier.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Defaults let decoded input omit any counter, flags, lastError or customId.
 */
@Serializable
data class ProgressResult(
    val resultId: String,
    val status: String,
    val scheduled: Int = 0,
    val selected: Int = 0,
    val total: Int = 0,
    val processable: Int = 0,
    val processed: Int = 0,
    val errors: Int = 0,
    val skipped: Int = 0,
    val lastError: String? = null,
    val flags: List<String> = listOf(),
    val customId: String? = null
)
