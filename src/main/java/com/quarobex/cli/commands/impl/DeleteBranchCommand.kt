/*
 * Deletes a named branch on the server by posting a small JSON body to the v2 branches delete
 * endpoint. The constructor only stores its arguments. execute starts a coroutine that loads the
 * config, prints a progress line, serializes the branch name and posts it with the config's write
 * key. It then prints the first message from the reply, and any exception on that path goes to
 * ErrorHandler rather than to the caller.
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

class DeleteBranchCommand(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val branchName: String,
    private val headers: Map<String, String> = emptyMap()
) {
    
    /**
     * Returns immediately. The request runs in an AppScope coroutine on the IO dispatcher, so
     * the caller gets no job to wait on, and the outcome only appears as console output.
     */
    fun execute() {
        AppScope.launch(Dispatchers.IO) {
            try {
                // The config loads inside the coroutine, so a missing or bad config is reported
                // through the catch below instead of being thrown from execute. The path is
                // resolved against OutputSettings.prefix.
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configPath),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    false,
                    false
                )
                
                // This line prints only after the config has loaded, so a config failure leaves no
                // progress line on the console.
                ConsolePrinter.print("Processing...", "mt", "mb")
                
                val requestBody = DeleteBranch(branchName)
                val requestJson = Json.encodeToString(DeleteBranch.serializer(), requestBody)
                val body = StringUtils.toByteArray(requestJson)
                
                val response = HttpTransport.postBytes(
                    "$baseUrl/v2/branches/delete",
                    config.writeKey,
                    body,
                    headers
                )
                
                // Only the first message is shown. An empty list prints nothing, so a reply
                // without messages produces no confirmation.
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
