/*
 * Uses the command-line branch unless it is null or blank, otherwise the configured one, and
 * announces it when non-blank and debug is off.
 */
package com.quarobex.cli

import com.quarobex.cli.config.Config

object BranchResolver {
    fun resolveBranch(config: Config, cmdBranch: String?): String {
        val branch = if (cmdBranch.isNullOrBlank()) config.branch else cmdBranch
        if (branch.isNotBlank() && !OutputSettings.debug) {
            ConsolePrinter.printCyanBold("Using branch `$branch`...", "mt", "mb")
        }
        return branch
    }
}
