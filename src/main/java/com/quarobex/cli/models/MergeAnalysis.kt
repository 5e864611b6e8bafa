/*
 * Serializable result of comparing a source project with a target project, holding per-Int counts,
 * conflicting and failed key records, and the files and languages created.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

/**
 * Only the two key lists have defaults, so they may be left out when constructing or decoding;
 * every map, set and deprecatedMissingCount must be supplied.
 */
@Serializable
data class MergeAnalysis(
    val sourceProjectId: String,
    val targetProjectId: String,
    val sourceProjectLang: Int,
    val targetProjectLang: Int,
    val conflictingTranslations: List<ConflictKey> = listOf(),
    val failedTranslations: List<FailureKey> = mutableListOf(),
    val missingPhrasesCount: Map<Int, Int>,
    val missingTranslationsCount: Map<Int, Int>,
    val transferTranslationsCount: Map<Int, Int>,
    val conflictingTranslationsCount: Map<Int, Int>,
    val resolvedFromSourceCount: Map<Int, Int>,
    val resolvedFromTargetCount: Map<Int, Int>,
    val failedTranslationsCount: Map<Int, Int>,
    val equalTranslationsCount: Map<Int, Int>,
    val deprecatedMissingCount: Int,
    val createdFiles: Set<String>,
    val createdLangs: Set<Int>,
    val langNames: Map<Int, String>,
) {

    /**
     * A key whose value differs between the projects, holding both values plus the ids, file,
     * language and key.
     */
    @Serializable
    data class ConflictKey(
        val sourceId: String,
        val targetId: String,
        val file: String,
        val sourceValue: String,
        val targetValue: String,
        val langId: Int,
        val key: String
    )

    /**
     * A key that failed, with its reason text and a base flag.
     */
    @Serializable
    data class FailureKey(
        val sourceId: String,
        val targetId: String,
        val file: String,
        val langId: Int,
        val key: String,
        val reason: String,
        val base: Boolean
    )
}
