/*
 * Hidden dump command that lets the base run resolve connection settings, then passes them with
 * the output path to PhraseDumpCommand to write phrases to a JSON file.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.arguments.argument
import com.quarobex.cli.commands.impl.PhraseDumpCommand

/**
 * Phrase dump command
 */
class DumpCommand : AbstractBaseCommand(
    showBranch = true,
    name = "dump",
    help = "Dump project phrases to a JSON file"
) {

    val output: String by argument(
        name = "OUTPUT",
        help = "Output file for the dump JSON"
    )

    override fun run() {
        super.run()
        PhraseDumpCommand(
            finalUrl, config, keyFile, writeKey,
            readKey, output, branch
        ).downloadPhraseDump()
    }

    /**
     * The command still runs; it is only left out of help.
     */
    override val hiddenFromHelp: Boolean
        get() {
            return true
        }
}
