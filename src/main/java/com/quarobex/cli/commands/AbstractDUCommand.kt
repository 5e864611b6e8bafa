/*
 * Shared command-line surface for download and upload commands. It fixes the base command to
 * require a configuration and show the branch. It declares the positional groups plus the
 * simulate, quiet, force, fail-on-missing-groups and param options, which subclasses pass on after
 * parsing.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.arguments.multiple
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.multiple
import com.github.ajalt.clikt.parameters.options.option

/**
 * Downloader and uploader related base class
 */
open class AbstractDUCommand(
    command: String, description: String
) : AbstractBaseCommand(
    configRequired = true,
    showBranch = true,
    name = command,
    help = description
) {

    /**
     * Accepts any number of words, so an empty list means no groups were named on the command
     * line.
     */
    val groups: List<String> by argument(
        name = "GROUPS",
        help = "Define groups to be uploaded separated with a space. The default group is " +
                "always uploaded. If no groups are provided, only the default one is uploaded."
    ).multiple()

    val simulate: Boolean by option(
        "-s", "--simulate",
        help = "Do not upload files; only simulate collecting process and print list of files"
    ).flag()

    val quiet: Boolean by option(
        "-q", "--quiet",
        help = "Do not print information about configuration and collected files"
    ).flag()

    val force: Boolean by option(
        "-f", "--force",
        help = "Upload even if the validation fails; use only if you are sure that your configuration is correct"
    ).flag()

    /**
     * All three spellings set this single flag.
     */
    val failOnGroups: Boolean by option(
        "--failOnMissingGroups", "--failonmissinggroups", "--fail_on_missing_groups",
        help = "Fail when non-existent group is provided on the command line"
    ).flag()

    /**
     * Repeatable; each occurrence is kept as a raw string, and the key:value format is not checked
     * here.
     */
    val params: List<String> by option(
        "-p", "--param",
        help = "Add extra parameter for processing; format is key:value"
    ).multiple()
}
