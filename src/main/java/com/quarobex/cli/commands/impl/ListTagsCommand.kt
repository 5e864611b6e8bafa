/*
 * Fetches the project's tag list and prints it as a table of tag name and publish state. listTags
 * loads the config, resolves the branch, sends a GET to the tags list endpoint with the read key,
 * decodes the body as a list of PublishTag and prints one row per tag. Any exception along the way
 * goes to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.PublishTag
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

class ListTagsCommand(
    private val apiBaseUrl: String,
    private val configFile: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val branch: String?
) {
    /**
     * Returns at once; the listing runs on the IO dispatcher in AppScope, and errors go to
     * ErrorHandler.
     */
    fun listTags() {
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configFile),
                    keyFile,
                    writeKey,
                    readKey,
                    false,
                    true,
                    false
                )

                // The branch on the right is the constructor property, because the local is not in
                // scope yet. From here on, branch is the resolved, non-null string.
                val branch = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Downloading data...", "mt", "mb")

                // The branch header is added only for a non-blank branch, so a blank one sends an
                // empty header map.
                val params = buildMap {
                    if (branch.isNotBlank()) {
                        put("X-Quarobex-Branch", branch)
                    }
                }

                val response = HttpTransport.get(
                    url = "$apiBaseUrl/v2/tags/list",
                    token = config.readKey,
                    headers = params
                )

                ResponseParser.parseMessageResponse(response)
                // A null body makes !! throw, which the catch below passes to ErrorHandler.
                val tags = JsonSupport.decodeWith(ListSerializer(PublishTag.serializer()), response.first!!)

                if (tags.isEmpty()) {
                    ConsolePrinter.printRed("No tags found.", "mt")
                } else {
                    // Tag plus 37 spaces puts the Published heading at column 41, which lines up
                    // with the 40-character name field of each row.
                    ConsolePrinter.print(
                        "${ConsolePrinter.bold}Tag${
                            " ".repeat(37)
                        }Published${ConsolePrinter.reset}", "mt"
                    )
                    ConsolePrinter.print("-".repeat(67))
                    for (tag in tags) {
                        // Names are padded to 40 characters with at least one space, so a
                        // 4-character name gets 36 spaces and a 45-character name gets 1, which
                        // pushes its date past the column. Colour codes take no width, and a null
                        // published value prints as "not published yet".
                        ConsolePrinter.print(
                            "${ConsolePrinter.cyan}${ConsolePrinter.bold}" +
                                    "${tag.name}${
                                        " ".repeat(maxOf(1, 40 - tag.name.length))
                                    }" +
                                    "${ConsolePrinter.reset}${tag.published ?: "not published yet"}"
                        )
                    }
                    ConsolePrinter.print("-".repeat(67))
                }

            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
