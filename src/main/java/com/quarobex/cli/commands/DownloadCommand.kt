package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.Downloader

/**
 * Download command
 */
class DownloadCommand : AbstractDUCommand(
    command = "download",
    description = "Download translated files and store them locally"
) {

    /**
     * An empty string means no tag and is passed to Downloader unchanged.
     */
    val tag: String by option(
        "-t", "--tag",
        help = "Perform the operation for the given named tag.",
        metavar = "TAG"
    ).default("")

    override fun run() {
        // The base run executes first. Groups, params and the quiet, simulate and failOnGroups
        // flags come from AbstractDUCommand.
        super.run()
        Downloader(
            url = finalUrl,
            config = config,
            keyFile = keyFile,
            writeKey = writeKey,
            readKey = readKey,
            groups = groups,
            extParams = params,
            quiet = quiet,
            simulate = simulate,
            failOnGroups = failOnGroups,
            tag = tag,
            defBranch = branch
        ).run()
    }
}
