/*
 * Serializable record holding one required branch string.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class DeleteBranch(
    val branch: String,
)
