package com.quarobex.cli.commands.impl

import com.quarobex.cli.AppDispatchers
import com.quarobex.cli.AppScope
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.CoroutineLauncher
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.StringUtils
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.ListBranches

/**
 * Prints the project's branches as a tree.
 */
class BranchListImpl(
    private val apiUrl: String,
    private val rootDir: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?
) {
    /**
     * Prints one line per branch, nested under its source branch. Any exception goes to
     * ErrorHandler.
     */
    fun listBranches() {
        CoroutineLauncher.launch(AppScope, AppDispatchers.background) {
            try {
                // Load config
                val config = Config.load(
                    joinPath(OutputSettings.prefix , rootDir),
                    keyFile,
                    writeKey,
                    readKey,
                    false,
                    true,
                    false
                )

                ConsolePrinter.print("Downloading data...", "mt", "mb")

                // Make API request
                val getResponse = HttpTransport.get(
                    "$apiUrl/v2/branches/list",
                    config.readKey,
                    mapOf()
                )

                ResponseParser.parseMessageResponse(getResponse)

                // Parse response
                val listBranches: ListBranches =
                    JsonSupport.decodeWith(ListBranches.Companion.serializer(), getResponse.body!!)

                // Returns before the header, so nothing else is printed when the list is empty.
                if (listBranches.branches.isEmpty()) {
                    ConsolePrinter.printRed("No branches found.", "mt")
                    return@launch
                }

                // Display branches in hierarchical tree structure
                val header = ConsolePrinter.bold + "URL" + StringUtils.repeat(" ", 44) +
                        "Branch" + ConsolePrinter.reset

                ConsolePrinter.print(header, "mt")
                ConsolePrinter.print(StringUtils.repeat("-", 80))

                // Sort branches for display
                val branches = listBranches.branches.sortedWith(BranchComparator())

                // Process each branch name and handle null values
                val processedBranches = branches.map { branch ->
                    branch.copy(
                        name = if (StringUtils.isBlank(branch.name)) "main" else branch.name,
                        parentId = branch.parentId ?: "_e0",
                        sourceId = branch.sourceId ?: "_e0"
                    )
                }.map { branch ->
                    // Special handling for branches with _e0 sourceId and actual parentId
                    if (branch.sourceId == "_e0" && branch.parentId != "_e0") {
                        // A branch with no source but with a parent is placed under that parent.
                        // Only branches lacking both stay at the root ("_e0").
                        branch.copy(sourceId = branch.parentId)
                    } else {
                        branch
                    }
                }

                // Function to print a branch line with proper indentation
                fun printBranchLine(
                    branchName: String,
                    projectId: String,
                    level: Int,
                    prefix: List<Boolean> // true if the branch at that level was the last child
                ) {
                    // Each ancestor level adds 3 visible chars, and the branch itself adds a
                    // 3-char connector. For example, prefix [false, true] gives "│  └─ ".
                    val linePrefix = buildString {
                        // Build the prefix string with proper indentation
                        if (level > 0) {
                            // Add vertical lines for each level that continues
                            for (i in 0 until prefix.size - 1) {
                                // An ancestor that was the last child has no siblings below it, so
                                // its column stays blank.
                                if (prefix[i]) {
                                    append("   ") // no need for vertical line, it's end anyway
                                } else {
                                    append("\u2502  ")
                                }
                            }
                        }

                        // Add the branch connector for non-root levels
                        if (level > 0) {
                            // This is never empty here: level 0 passes an empty list, and every
                            // deeper level appends exactly one entry.
                            if (prefix.last()) {
                                append("\u2514") // last child at this level
                            } else {
                                append("\u251c") // not last child at this level
                            }
                            append("\u2500") // horizontal line
                            append(" ")
                        }
                    }

                    // The length is taken before colour codes are added, so the padding counts
                    // only visible characters.
                    val prefixLength = linePrefix.length
                    val nameLength = branchName.length
                    val color = if (level == 0) {
                        ConsolePrinter.cyan + ConsolePrinter.bold
                    } else {
                        ConsolePrinter.cyan
                    }

                    val formattedLine = ConsolePrinter.magenta + linePrefix + ConsolePrinter.reset +
                            color + branchName + ConsolePrinter.reset

                    // Both columns get at least one space. For example, a 10-char project ID gets
                    // 14 spaces, and a 6-char prefix with a 4-char name gets 24.
                    ConsolePrinter.print(
                        "https://quarobex.com/p/${projectId}${StringUtils.repeat(" ", kotlin.math.max(1, 24 - projectId.length))}$formattedLine${StringUtils.repeat(" ", kotlin.math.max(1, 34 - (prefixLength + nameLength)))}"
                    )
                }

                // Function to recursively print branches in hierarchical structure
                fun printBranchHierarchy(
                    branchList: List<ListBranches.BranchInfo>,
                    parentId: String,
                    level: Int,
                    prefix: List<Boolean>
                ) {
                    // Children keep the order set by BranchComparator, because filter preserves
                    // the list order.
                    val children = branchList.filter { it.sourceId == parentId }

                    children.forEachIndexed { index, child ->
                        val isLast = index == children.size - 1
                        // Roots get no connector. Their children therefore start from a prefix of
                        // one entry that records whether they are the last sibling.
                        val newPrefix = if (level == 0) {
                            // Root level - no prefix needed (projects are already color/bold)
                            emptyList()
                        } else {
                            // Non-root level - add current level's continuation status
                            prefix + listOf(isLast)
                        }
                        printBranchLine(child.name, child.projectId, level, newPrefix)

                        // Recursively print children of this branch
                        printBranchHierarchy(branchList, child.projectId, level + 1, newPrefix)
                    }
                }

                // Start printing from root branches (sourceId == "_e0")
                printBranchHierarchy(processedBranches, parentId = "_e0", level = 0, prefix = emptyList())

                ConsolePrinter.print(StringUtils.repeat("-", 80))
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }

    companion object {
        /**
         * Orders branches for display: the main branch (blank name) first, then by name ignoring
         * case, then by project id.
         */
        class BranchComparator : Comparator<ListBranches.BranchInfo> {
            override fun compare(a: ListBranches.BranchInfo, b: ListBranches.BranchInfo): Int =
                compareValuesBy(a, b, { !StringUtils.isBlank(it.name) }, { it.name.lowercase() }, { it.projectId })
        }
    }
}
