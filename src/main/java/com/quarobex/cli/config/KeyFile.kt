package com.quarobex.cli.config

import kotlinx.serialization.Serializable

/**
 * Typed representation of the key file holding the write and read keys.
 */
@Serializable
data class KeyFile(
    val writeKey: String,
    val readKey: String
)
