/*
 * Asks the server to create a branch from a source branch, optionally copying its phrases.
 * createBranch loads the config for its write key and serializes a CreateBranch body to JSON
 * bytes. It posts that body and prints the first message the response parser returns. Failures go
 * to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.config.Config
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.currentDirectory
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.CreateBranch

import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class CreateBranchCommand(
    private val baseUrl: String,
    private val projectPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val branchName: String,
    private val sourceBranch: String,
    private val copyPhrases: Boolean,
    private val async: Boolean,
) {

    /**
     * Returns as soon as the coroutine is launched on AppScope. Errors go to ErrorHandler.
     */
    fun createBranch() {
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        AppScope.launch(Dispatchers.Default) {
            try {
                val config = Config.load(
                    joinPath(currentDirectory(), projectPath),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    false,
                    false,
                )

                ConsolePrinter.print("Processing...", "mt", "mb")

                // With async set, the URL becomes "$baseUrl/v2/branches/create?async=true";
                // otherwise no query string is added.
                val asyncParam = if (async) "?async=true" else ""
                val url = "$baseUrl/v2/branches/create$asyncParam"

                val requestObj = CreateBranch(
                    branchName,
                    sourceBranch,
                    copyPhrases,
                )
                // The body is encoded with the default Json instance and sent as raw bytes through
                // postBytes.
                val requestBody = Json.encodeToString(
                    CreateBranch.serializer(),
                    requestObj,
                ).encodeToByteArray()

                // No extra headers are sent, and unlike the approve and translate commands, no
                // branch header is added here.
                val binaryHeaders = emptyMap<String, String>()

                val response = HttpTransport.postBytes(url, config.writeKey, requestBody, binaryHeaders)

                // Only the first message is printed, and an empty list prints nothing after the
                // "Processing..." line.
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
