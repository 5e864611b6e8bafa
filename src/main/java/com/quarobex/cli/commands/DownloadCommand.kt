/*
 * Download subcommand that first lets the base run resolve URL, config, keys and branch. It then
 * forwards those, the shared download options and its own tag to the downloader implementation and
 * runs it.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.DownloadCommand as Downloader

/**
 * Download command
 */
class DownloadCommand : AbstractDUCommand(
    command = "download",
    description = "Download translated files and store them locally"
) {

    /**
     * Defaults to an empty string when no tag is given.
     */
    val tag: String by option(
        "-t", "--tag",
        help = "Perform the operation for the given named tag.",
        metavar = "TAG"
    ).default("")

    override fun run() {
        super.run()
        // Positional: keyFile, writeKey and readKey go in the order the impl and Config.load
        // take them.
        Downloader(
            finalUrl,
            config,
            keyFile,
            writeKey,
            readKey,
            groups,
            params,
            quiet,
            simulate,
            failOnGroups,
            tag,
            branch
        ).run()
    }
}
