/*
 * Asks the server to separate a named branch by posting its name as JSON to the v2 branches
 * separate endpoint. The flow matches the delete command. execute loads the config, prints a
 * progress line and serializes the body. It then posts it with the config's write key and prints
 * the first reply message, with every exception routed to ErrorHandler.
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
import com.quarobex.cli.models.DeleteBranch
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class SeparateBranchCommand(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val branchName: String,
    private val headers: Map<String, String> = emptyMap()
) {
    
    /**
     * Launches on AppScope with the IO dispatcher and returns at once. No job is returned, so
     * completion can only be observed through console output.
     */
    fun execute() {
        AppScope.launch(Dispatchers.IO) {
            try {
                // A config that fails to load ends the coroutine here through the catch, before
                // anything is printed or sent.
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
                
                // The body reuses the DeleteBranch model, so this request has the same JSON shape
                // as a delete and only the URL tells the two operations apart.
                val requestBody = DeleteBranch(branchName)
                val requestJson = Json.encodeToString(DeleteBranch.serializer(), requestBody)
                val body = StringUtils.toByteArray(requestJson)
                
                // The call uses config.writeKey, the key Config.load resolved, not the writeKey
                // argument directly.
                val response = HttpTransport.postBytes(
                    "$baseUrl/v2/branches/separate",
                    config.writeKey,
                    body,
                    headers
                )
                
                // Only the first message is printed, in green; a reply with no messages leaves the
                // console silent after the progress line.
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
