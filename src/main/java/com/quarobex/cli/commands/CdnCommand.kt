package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.CdnLister

/**
 * CDN listing command
 */
class CdnCommand : AbstractBaseCommand(
    permissionRead = true,
    command = "cdn",
    description = "List all files on the Quarobex CDN"
) {

    /**
     * With no tag given this is an empty string, and CdnLister receives it unchanged.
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
        CdnLister(
            url = finalUrl, config = config, keyFile = keyFile,
            writeKey = writeKey, readKey = readKey, tag = tag, defBranch = branch
        ).downloadCdnData()
    }
}
