package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized field names, so renaming one changes the payload. With
 * kotlinx.serialization's default Json settings, values equal to their defaults are left out when
 * encoding. Decoding fails if branch1 or branch2 is absent; leaving out langs or phrases makes
 * them null.
 */
@Serializable
data class MergeBranches(
    /**
     * (required)
     * First branch to merge.
     */
    val branch1: String,

    /**
     * (required)
     * Second branch to merge.
     */
    val branch2: String,

    /**
     * Conflict resolution strategy. Defaults to 'skip'.
     */
    val resolveConflicts: String = "skip",

    /**
     * Defaults to false.
     */
    val conflictsOnly: Boolean = false,

    /**
     * Defaults to true.
     */
    val forceConflicts: Boolean = true,

    /**
     * Defaults to false.
     */
    val timeBasedConflicts: Boolean = false,

    /**
     * Variant of `timeBasedConflicts`. Defaults to false.
     */
    val timeBasedBidirectional: Boolean = false,

    /**
     * Defaults to false.
     */
    val skipExisting: Boolean = false,

    /**
     * Create not-existing files during merge process. Defaults to true.
     */
    val createFiles: Boolean = true,

    /**
     * Create not-existing phrases during merge process. Defaults to true.
     */
    val createPhrases: Boolean = true,

    /**
     * Create not-existing languages during merge process. Defaults to true.
     */
    val createLangs: Boolean = true,

    /**
     * Defaults to false.
     */
    val deprecateMissing: Boolean = false,

    /**
     * Defaults to false.
     */
    val dontReportConflicts: Boolean = false,

    /**
     * List of language tags to merge.
     */
    val langs: List<String>? = null,

    /**
     * List of phrases to merge.
     */
    val phrases: List<String>? = null
)
