/*
 * Serializable response mapping each string key to its list of string values.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class SchemaResponse(
    val enums: Map<String, List<String>>,
)
