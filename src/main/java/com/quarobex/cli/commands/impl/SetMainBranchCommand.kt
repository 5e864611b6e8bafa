/*
 * Sends a pair of branch names to the v2 branches main endpoint to change which branch is main.
 * execute loads the config and prints a progress line. It then serializes both names through the
 * RenameBranch model, posts them with the config's write key and prints the first message
 * returned. Failures at any step are handed to ErrorHandler inside the coroutine and never reach
 * the caller.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.StringUtils
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.RenameBranch
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class SetMainBranchCommand(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val oldBranchName: String,
    private val newBranchName: String,
    private val headers: Map<String, String> = emptyMap()
) {
    
    /**
     * Returns before the request finishes. The work runs in an AppScope coroutine on
     * the IO dispatcher, and results or errors surface only on the console.
     */
    fun execute() {
        AppScope.launch(Dispatchers.IO) {
            try {
                // The config path is prefixed with OutputSettings.prefix. A load failure jumps to
                // the catch before the progress line prints.
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configPath),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    false,
                    false
                )
                
                ConsolePrinter.print("Processing...", "mt", "mb")
                
                // The body is built from the same RenameBranch model as the rename command, so the
                // JSON matches a rename request and only the endpoint path differs.
                val requestBody = RenameBranch(oldBranchName, newBranchName)
                val requestJson = Json.encodeToString(RenameBranch.serializer(), requestBody)
                val body = StringUtils.toByteArray(requestJson)
                
                val response = HttpTransport.postBytes(
                    "$baseUrl/v2/branches/main",
                    config.writeKey,
                    body,
                    headers
                )
                
                // Only messages[0] is shown. An empty list prints nothing, so success is not
                // confirmed in that case.
                val messages = ResponseParser.parseMessageResponse(response)
                if (messages.isNotEmpty()) {
                    ConsolePrinter.printGreen(messages[0], "bold", "mt")
                }
                
            } catch (e: Exception) {
                // This catch covers every step above, including serialization and the HTTP call,
                // and reports the exception through ErrorHandler.
                ErrorHandler.handleException(e)
            }
        }
    }
}
