/*
 * Downloads iOS initial data. run() sets the global output prefix and color mode, then starts a
 * background coroutine. The coroutine loads the config, resolves the branch and GETs the ios
 * endpoint with branch, tag and user headers. It writes the raw response bytes to the output path
 * under the prefix and reports any failure through ErrorHandler.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.platform.io.FileHandle
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

class IosCommand : AbstractBaseCommand(showBranch = true, name = "ios", help = "Download initial data for iOS") {

    /**
     * This path is resolved relative to OutputSettings.prefix, not the process directory.
     */
    val output by option("-o", "--output", help = "Where to store downloaded file", metavar = "PATH").default("quarobex.ios")
    /**
     * Blank means no tag: both the progress message and the X-Quarobex-Tag header depend on it.
     */
    val tag by option("-t", "--tag", help = "Perform the operation for the given named tag.", metavar = "TAG").default("")

    override fun run() {
        OutputSettings.prefix = workingDirectory
        OutputSettings.colorOutput = !noColors

        // The work runs on the IO dispatcher in AppScope, and run() returns without waiting for
        // it.
        AppScope.launch(Dispatchers.IO) {
            try {
                // The config path is joined to the prefix set above, so the OutputSettings.prefix
                // assignment must run first.
                val config = Config.load(joinPath(OutputSettings.prefix, this@IosCommand.config), keyFile, writeKey, readKey, false, true, false)
                // A blank resolved branch leaves out the branch header below.
                val branch = BranchResolver.resolveBranch(config, this@IosCommand.branch)

                if (tag.isBlank()) {
                    ConsolePrinter.print("Downloading data...\n", "mt", "mb")
                } else {
                    ConsolePrinter.print("Downloading data for `$tag`...\n", "mt", "mb")
                }

                val headers = mutableMapOf<String, String>()
                if (!branch.isBlank()) {
                    headers["X-Quarobex-Branch"] = branch
                }
                if (!tag.isBlank()) {
                    headers["X-Quarobex-Tag"] = tag
                }

                headers["X-Quarobex-User"] = "quarobex-cli-v2.0.12"

                val result = HttpTransport.getWithRedirects("${finalUrl.substringBefore("/cli")}/ios", config.readKey, headers)
                // If parsing throws, the catch below runs and no file is written.
                ResponseParser.parseListResponse(result)

                val file = FileHandle(joinPath(OutputSettings.prefix, output))
                // Parent directories are created first so writeBytes can create the file in a new
                // folder.
                FileHandle(file.parentPath).mkdirs()
                file.writeBytes(result.raw as ByteArray)

                ConsolePrinter.printGreen("Initial data for iOS downloaded and stored.", "bold", "mt")
            } catch (t: Exception) {
                // Only Exception is caught here; other Throwables escape the coroutine.
                ErrorHandler.handleException(t)
            }
        }
    }

}
