/*
 * Downloads the phrase dump for the resolved branch and saves the raw response body as text.
 * downloadPhraseDump loads the config, resolves the branch, sends a GET with the read key and an
 * optional branch header, then creates the parent directories, writes the file and prints its
 * path.
 */
package com.quarobex.cli.commands.impl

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

/**
 * Downloads the phrase dump and writes it to the path given by outputPath, under the output prefix.
 */
class PhraseDumpCommand(private val baseUrl: String, private val configPath: String, private val keyFile: String?, private val writeKey: String?, private val readKey: String?, private val outputPath: String, private val branch: String?) {

    fun downloadPhraseDump() {
        // Runs on AppScope, so the call returns before the file is written; errors go to
        // ErrorHandler.
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(joinPath(OutputSettings.prefix, configPath), keyFile, writeKey, readKey, false, true, false)
                val finalBranch = BranchResolver.resolveBranch(config, branch)
                ConsolePrinter.print("Downloading phrase dump...\n", "mt", "mb")

                val headers = mutableMapOf<String, String>()
                // The branch header is sent only when the resolved branch is not blank.
                if (finalBranch.isNotBlank()) headers["X-Quarobex-Branch"] = finalBranch

                val url = "$baseUrl/v2/dump/phrases"
                val response = HttpTransport.get(url, token = config.readKey, headers = headers)
                ResponseParser.parseMessageResponse(response)

                val outputFile = FileHandle(joinPath(OutputSettings.prefix, outputPath))
                // The parent directories are created before writing, so an output path in a
                // directory that does not exist yet can still be written.
                FileHandle(outputFile.parentPath).mkdirs()
                // A null body makes !! throw a NullPointerException. The catch below hands it to
                // ErrorHandler, and the success message is then not printed.
                outputFile.writeText(response.body!!)

                ConsolePrinter.printGreen("Phrase dump saved to ${outputFile.path}", "bold", "mt")
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
