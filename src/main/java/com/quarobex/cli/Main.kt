package com.quarobex.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.main
import com.github.ajalt.clikt.core.subcommands
import com.quarobex.cli.commands.ConversionCommand
import com.quarobex.cli.commands.SchemaCommand

/**
 * The root command `quarobex`. It stores the map that the command groups share under
 * "default_object".
 */
class QuarobexCommand : CliktCommand("quarobex") {
    override fun run() {
        currentContext.data.getOrPut("default_object") { mutableMapOf<String, Any?>() }
    }
}

/**
 * The root command with every top-level command registered.
 */
fun quarobex() = QuarobexCommand().subcommands(
    ConversionCommand(),
    SchemaCommand(),
)

/**
 * Runs the command, waits for the work it started, then exits with the code ErrorHandler recorded.
 */
fun main(args: Array<String>) {
    try {
        quarobex().main(args)
    } catch (e: Exception) {
        ErrorHandler.handleException(e)
    }
    AppScope.awaitAll()
    ErrorHandler.exit()
}
