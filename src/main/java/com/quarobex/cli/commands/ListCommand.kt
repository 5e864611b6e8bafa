/*
 * Implements the list subcommand: after the inherited run step, it hands the connection settings,
 * keys, tag and branch to ProjectCommand and fetches the project.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.ProjectCommand

class ListCommand : AbstractBaseCommand(showBranch = true,
        name = "list",
        help = "List translated files available on Quarobex") {

    /**
     * Defaults to an empty string, which is forwarded to ProjectCommand unchanged.
     */
    val tag by option("-t", "--tag", help = "Perform the operation for the given named tag.", metavar = "TAG").default("")

    override fun run() {
        super.run()
        ProjectCommand(finalUrl, config, keyFile, writeKey, readKey, tag, branch).fetchProject()
    }
}
