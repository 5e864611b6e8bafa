/*
 * Sends a tag merge request built from a MergeConfig and prints the server's first message.
 * mergeTags loads the config, resolves the branch, serializes mergeConfig to JSON and POSTs it
 * with the write key. Any exception goes to ErrorHandler.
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
import com.quarobex.cli.models.MergeConfig
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class MergeTagsCommand(
    private val apiBaseUrl: String,
    private val configFile: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val mergeConfig: MergeConfig,
    private val branch: String?
) {
    /**
     * Returns at once; the merge runs on the IO dispatcher in AppScope, with failures passed to
     * ErrorHandler.
     */
    fun mergeTags() {
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configFile),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    false,
                    false
                )

                // This resolves the constructor property, and the local then shadows it as a
                // non-null string.
                val branch = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Processing...", "mt", "mb")

                // Without a non-blank branch, the request carries no extra headers.
                val headers = buildMap {
                    if (branch.isNotBlank()) {
                        put("X-Quarobex-Branch", branch)
                    }
                }

                // The body is JSON text, which is sent below as UTF-8 bytes from
                // encodeToByteArray.
                val requestBody = Json.encodeToString(MergeConfig.serializer(), mergeConfig)

                val response = HttpTransport.postBytes(
                    url = "$apiBaseUrl/v2/tags/merge",
                    token = config.writeKey,
                    bytes = requestBody.encodeToByteArray(),
                    headers = headers
                )

                // Only the first message is printed, so an empty list shows nothing after the
                // Processing line.
                val success = ResponseParser.parseMessageResponse(response)
                if (success.isNotEmpty()) {
                    ConsolePrinter.printGreen(success[0], "bold", "mt")
                }

            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
