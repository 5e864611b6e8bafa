/*
 * Serializable tag with an id, a name and a nullable published value.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class PublishTag (
    val id: String,
    val name: String,
    val published: String?
)
