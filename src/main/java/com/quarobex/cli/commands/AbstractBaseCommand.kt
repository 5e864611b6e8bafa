/*
 * Declares the global options every subcommand inherits, which Clikt parses into delegated
 * properties. The config file and key file options are checked by validators during parsing,
 * before run executes. run copies the display options into the shared OutputSettings object, so an
 * override that skips super.run() leaves those settings unchanged. finalUrl then picks the server
 * endpoint from three options with a fixed precedence.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.completion.CompletionCandidates
import com.quarobex.cli.OutputSettings
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.platform.io.FileHandle
import com.quarobex.cli.joinPath
import com.github.ajalt.clikt.parameters.options.validate

/**
 * Options shared by commands; configRequired goes to the config file validator, and showBranch decides
 * whether --branch shows in help.
 */
open class AbstractBaseCommand(
    configRequired: Boolean = false,
    showBranch: Boolean = false,
    name: String,
    private val help: String
) : CliktCommand(name) {
    val noColors: Boolean by option(
        "--no-colors",
        help = "Disable using colored output."
    ).flag(default = false)

    /**
     * The empty default is copied into OutputSettings.prefix by run, and the key file validator
     * joins this value with the key file path.
     */
    val workingDirectory: String by option(
        "-d", "--working-dir",
        help = "Set working directory that all paths will be relative to"
    ).default("")

    /**
     * Hidden from help, and used by finalUrl only when neither --local nor --test is given.
     */
    val url: String by option(
        "-u", "--url",
        metavar = "URL",
        hidden = true
    ).default("https://connect.service.example/cli")

    val allowExceptions: Boolean by option(
        "--allow-exceptions",
        help = "Allow exceptions to be thrown.",
        hidden = true
    ).flag(default = false)

    val testUrl: Boolean by option(
        "--test",
        help = "Change URL to our testing server.",
        hidden = true
    ).flag(default = false)

    val localUrl: String by option(
        "--local",
        help = "Change URL to the local server with the given PORT.",
        metavar = "PORT",
        hidden = true
    ).default("")

    /**
     * ConfigFileValidator is given configRequired and this command instance, and it checks either
     * the default name or the supplied file name.
     */
    val config: String by option(
        "-c", "--config",
        help = "Override configuration file; default: quarobex.json",
        metavar = "FILE",
        completionCandidates = CompletionCandidates.Path
    ).default("quarobex.json").validate(ConfigFileValidator(configRequired, this))

    /**
     * A blank value, including the default, skips the existence check entirely.
     */
    val keyFile: String by option(
        "-k", "--keys",
        help = "Override/provide read and write keys from a separate file",
        metavar = "FILE",
        completionCandidates = CompletionCandidates.Path
    ).default("").validate {
        // a given key file has to exist relative to the working directory
        if (!it.isBlank() && !FileHandle(joinPath(workingDirectory, it)).exists()) {
            fail("The key file '$it' doesn't exist.")
        }
    }

    /**
     * An empty string means no read key was given on the command line.
     */
    val readKey: String by option(
        "-r", "--read-key",
        help = "Override/provide the read key on the command line",
        metavar = "KEY"
    ).default(
        ""
    )

    val writeKey: String by option(
        "-w", "--write-key",
        help = "Override/provide the write key on the command line",
        metavar = "KEY"
    ).default(
        ""
    )

    /**
     * Shown in help only when showBranch is true.
     */
    val branch: String by option(
        "-b", "--branch",
        help = "Perform the operation for the given branch",
        metavar = "BRANCH",
        hidden = !showBranch
    ).default(
        ""
    )

    open val quietHeader: Boolean = false

    /**
     * Returns the text passed to the constructor instead of building help from Clikt's defaults.
     */
    override fun help(context: Context): String {
        return help
    }

    override fun run() {
        OutputSettings.prefix = workingDirectory
        OutputSettings.colorOutput = !noColors
        OutputSettings.stackTrace = allowExceptions
    }

    val finalUrl: String
        get() = if (localUrl.isNotBlank()) {
            // This is a side effect inside a getter, so every read while --local is set turns
            // verbose output on.
            OutputSettings.verbose = true
            "http://localhost:$localUrl/api/connect/cli"
        } else if (testUrl) "https://testing.service.example/api/connect/cli"
        else url
}
