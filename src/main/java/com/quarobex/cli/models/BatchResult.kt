/*
 * Serializable record with a required Boolean; id and message may be omitted and default to null.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class BatchResult(
    val result: Boolean,
    val id: String? = null,
    val message: String? = null
)
