package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.CdnInfoCommand

/**
 * CDN listing command
 */
class CdnCommand : AbstractBaseCommand(
    showBranch = true,
    name = "cdn",
    help = "List all files on the Quarobex CDN"
) {

    /**
     * With no tag given this is an empty string, and CdnInfoCommand receives it unchanged.
     */
    val tag: String by option(
        "-t", "--tag",
        help = "Perform the operation for the given named tag.",
        metavar = "TAG"
    ).default("")

    override fun run() {
        // The base command's run executes before the lister is built from the inherited
        // properties.
        super.run()
        CdnInfoCommand(
            finalUrl, config, keyFile,
            writeKey, readKey, tag, branch
        ).downloadCdnData()
    }
}
