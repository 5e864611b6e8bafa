/*
 * Serializable wrapper around one string value, used in TranslateItem's sharetm list.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class ShareTmEntry(
    val value: String,
)
