/*
 * Serializable model of a branch listing; a missing branches field decodes as an empty list.
 */
package com.quarobex.cli.models

import kotlinx.serialization.Serializable

@Serializable
data class ListBranches(
    val branches: List<BranchInfo> = emptyList(),
) {

    /**
     * One branch record; parentId and sourceId may be null.
     */
    @Serializable
    data class BranchInfo(
        val projectId: String,
        val name: String,
        val slug: String,
        val parentId: String?,
        val sourceId: String?,
    )
}
