/*
 * Holds a set of merge options as one immutable value that kotlinx.serialization can encode and
 * decode; every property has a default, so callers supply only the options they change.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding accepts input with any of these fields absent,
 * and copy() can change a single option while keeping the rest.
 */
@Serializable
data class MergeConfig(
    val sourceTag: String = "",
    val targetTag: String = "",
    val outputTag: String = "",
    val mode: String = "missing",
    val noArrayChecks: Boolean = false,
    val differentSources: Boolean = false,

    val addKeys: Boolean = false,
    val removeKeys: Boolean = false,
    val keys: Set<String> = emptySet(),
    val files: Set<String> = emptySet(),
    val keySeparator: String = ".",
    val removeUnlistedKeys: Boolean = false,
    val noKeyPrefix: Boolean = false,
    val updateProject: Boolean = false,
    val updateMeta: Boolean = false,

    val updateLanguages: Boolean = false,
    val addLanguages: Boolean = false,
    val languages: String = "__NULL__",
    val removeUnlistedLanguages: Boolean = false,
    val removeMissingLanguages: Boolean = false,
    val publishLanguages: String = "__NULL__",
    val unpublishLanguages: String = "__NULL__",

    val renameKeys: Boolean = false,
)
