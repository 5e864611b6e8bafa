/*
 * Holds serializable community profile fields. Every property has a default, so fields missing
 * from the input decode to those defaults.
 */
package com.quarobex.cli.config

import kotlinx.serialization.Serializable

@Serializable
data class Community(
        val enabled: Boolean = true,
        val author: String = "",
        val email: String = "",
        val company: String = "",
        val website: String = "",
        val tags: List<String> = emptyList(),
        val description: String = ""
)
