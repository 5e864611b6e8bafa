/*
 * Serializable record of source and target strings plus an empty flag, all three required.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateBranch(
    val source: String,
    val target: String,
    val empty: Boolean
)
