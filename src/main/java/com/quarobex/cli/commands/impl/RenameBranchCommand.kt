/*
 * Renames a branch on the server by sending the old and new names as JSON to the v2 branches
 * rename endpoint. execute loads the config and prints a progress line. It then serializes a
 * RenameBranch body, posts it with the config's write key and shows the first message in the
 * reply. Errors from any step, including config loading, are caught and passed to ErrorHandler.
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

class RenameBranchCommand(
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
     * Does not block. The request runs on an AppScope coroutine on the IO dispatcher, which main
     * waits for before exiting.
     */
    fun execute() {
        AppScope.launch(Dispatchers.IO) {
            try {
                // The path is joined with OutputSettings.prefix before loading. The three boolean
                // flags are passed positionally and match the other branch commands.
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
                
                // Both names go into RenameBranch by position, so their order here decides which
                // name the server receives as the old one.
                val requestBody = RenameBranch(oldBranchName, newBranchName)
                val requestJson = Json.encodeToString(RenameBranch.serializer(), requestBody)
                val body = StringUtils.toByteArray(requestJson)
                
                // The call authenticates with config.writeKey, the value resolved by Config.load,
                // not the raw writeKey constructor argument.
                val response = HttpTransport.postBytes(
                    "$baseUrl/v2/branches/rename",
                    config.writeKey,
                    body,
                    headers
                )
                
                // Messages after the first are ignored, and an empty list prints nothing.
                val messages = ResponseParser.parseMessageResponse(response)
                if (messages.isNotEmpty()) {
                    ConsolePrinter.printGreen(messages[0], "bold", "mt")
                }
                
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
