/*
 * Serializable payload pairing a branch with the new name to give it.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class RenameBranch(
    val branch: String,
    val name: String,
)
