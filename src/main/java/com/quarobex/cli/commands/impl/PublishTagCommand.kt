/*
 * Sends a tag request with the write key to an endpoint chosen by the caller, then prints the
 * first message the server returns. publish loads the config, resolves the branch and builds the
 * tag headers before the request. Only when waitForPublish is set and the endpoint is exactly
 * /v2/tags/create does it pause, then request /v2/download for the tag with the read key. Any
 * exception goes to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.Clock
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

class PublishTagCommand(
    private val apiBaseUrl: String,
    private val configFile: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val endpoint: String,
    private val tagName: String,
    private val target: String?,
    private val waitForPublish: Boolean,
    private val branch: String?
) {
    fun publish() {
        // Returns at once; the work runs on the IO dispatcher in AppScope, so the caller never
        // sees failures, which go to ErrorHandler.
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configFile),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    waitForPublish,
                    false
                )

                // The right side reads the constructor property, and the local then shadows it as
                // a non-null string.
                val branch = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Processing...", "mt", "mb")

                // The tag header is always sent. The branch header is sent only when non-blank,
                // and the target header only when target is non-null.
                val headers = buildMap {
                    put("X-Quarobex-Tag", tagName)
                    if (branch.isNotBlank()) {
                        put("X-Quarobex-Branch", branch)
                    }
                    if (target != null) {
                        put("X-Quarobex-Target", target)
                    }
                }

                // endpoint is appended directly to apiBaseUrl with no separator, so it must begin
                // with a slash, as /v2/tags/create does.
                val response = HttpTransport.get(
                    url = "$apiBaseUrl$endpoint",
                    token = config.writeKey,
                    headers = headers
                )

                val success = ResponseParser.parseMessageResponse(response)
                if (success.isNotEmpty()) {
                    ConsolePrinter.printGreen(success[0], "bold", "mt")
                }

                // This is an exact string match, so any other endpoint ends after the message even
                // when waitForPublish is set.
                if (waitForPublish && endpoint == "/v2/tags/create") {
                    ConsolePrinter.print(
                        "Waiting for publishing...",
                        "mt",
                        "mb"
                    )

                    // busy-wait 5 seconds before downloading
                    val waitStart = Clock.now()
                    // The empty loop keeps this IO thread spinning for the whole wait instead of
                    // suspending. The limit is 5000 in Clock.now units.
                    while (Clock.now() - waitStart < 5000L) {
                    }

                    // Unlike the first request, this one includes the branch header even when the
                    // resolved branch is blank.
                    val downloadHeaders = mapOf(
                        "X-Quarobex-Tag" to tagName,
                        "X-Quarobex-Branch" to branch
                    )

                    val zipData = HttpTransport.getWithRedirects(
                        url = "$apiBaseUrl/v2/download",
                        token = config.readKey,
                        headers = downloadHeaders
                    )

                    // zipData is only checked by parseListResponse and not used further here.
                    // "Published." prints after that call returns.
                    ResponseParser.parseListResponse(zipData)
                    ConsolePrinter.printGreen("Published.", "bold", "mt")
                }

            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
