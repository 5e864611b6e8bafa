package com.quarobex.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.main
import com.github.ajalt.clikt.core.subcommands
import com.quarobex.cli.commands.BatchCommand
import com.quarobex.cli.commands.BranchCommand
import com.quarobex.cli.commands.CdnCommand
import com.quarobex.cli.commands.DumpCommand
import com.quarobex.cli.commands.FileCommand
import com.quarobex.cli.commands.IosCommand
import com.quarobex.cli.commands.LanguagesCommand
import com.quarobex.cli.commands.ListCommand
import com.quarobex.cli.commands.ConversionCommand
import com.quarobex.cli.commands.SchemaCommand
import com.quarobex.cli.commands.TagCommand
import com.quarobex.cli.commands.TranslateCommand
import com.quarobex.cli.commands.DownloadCommand
import com.quarobex.cli.commands.UploadCommand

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
    UploadCommand(),
    DownloadCommand(),
    ListCommand(),
    LanguagesCommand(),
    CdnCommand(),
    IosCommand(),
    FileCommand(),
    TagCommand(),
    BranchCommand(),
    BatchCommand(),
    ConversionCommand(),
    TranslateCommand(),
    SchemaCommand(),
    DumpCommand(),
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
