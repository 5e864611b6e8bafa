/*
 * Sends one GET request tied to a file ID and prints the server's reply. execute loads config,
 * resolves a branch, builds headers, sends the config's write key, then prints the first parsed
 * message. Any exception goes to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.ConsolePrinter
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.AppScope
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.StringUtils
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import kotlinx.coroutines.launch

internal class FileActionCommand(private val baseUrl: String,
                                 private val configPath: String,
                                 private val keyFile: String?,
                                 private val writeKey: String?,
                                 private val readKey: String?,
                                 private val path: String,
                                 private val fileId: String,
                                 private val headers: Map<String, String> = emptyMap(),
                                 private val branch: String?) {

    fun execute() {
        // execute returns at once because the work runs in a coroutine on the IO dispatcher, so
        // callers never see its outcome here.
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(OutputSettings.prefix.joinPath(configPath), keyFile, writeKey, readKey, true, false, false)
                val branchName = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Processing...", "mt", "mb")

                val initialHeaders = mutableMapOf<String, String>()
                // The branch header is added only for a non-empty resolved name. The file ID
                // header is always sent.
                if (!StringUtils.isEmpty(branchName)) {
                    initialHeaders["X-Quarobex-Branch"] = branchName
                }
                initialHeaders["X-Quarobex-File-ID"] = fileId

                // With Map plus, entries in headers replace same-named initial ones, so callers
                // can override the branch or file ID header.
                val result = HttpTransport.get("$baseUrl$path", config.writeKey, initialHeaders + headers)

                val messages = ResponseParser.parseMessageResponse(result)
                // Only the first message is printed, and an empty list prints nothing more.
                if (messages.isNotEmpty()) {
                    ConsolePrinter.printGreen(messages[0], "bold", "mt")
                }
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
