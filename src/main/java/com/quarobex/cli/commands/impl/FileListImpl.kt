/*
 * Loads the project config in a background coroutine, resolves which branch to query, fetches the
 * project's file list from the API and prints each file's path and ID, plus a ZIP link on the CDN
 * when one exists. An empty list prints a notice and stops early; otherwise the CDN caveats follow
 * the listing. Any exception along the way is passed to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.AppDispatchers
import com.quarobex.cli.AppScope
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.CoroutineLauncher
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.StringUtils
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.ProjectFile
import kotlinx.serialization.builtins.ListSerializer

/**
 * Lists the project's files together with their CDN links.
 */
class FileListImpl(
    private val apiUrl: String,
    private val rootDir: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val branch: String?
) {
    fun listFiles() {
        CoroutineLauncher.launch(AppScope, AppDispatchers.background) {
            // Config loading, the request, response checking and decoding all sit inside this try,
            // so a failure in any of them ends the listing and reaches ErrorHandler instead of
            // escaping the coroutine.
            try {
                val config = Config.load(
                    joinPath(OutputSettings.prefix , rootDir),
                    keyFile,
                    writeKey,
                    readKey,
                    false,
                    true,
                    false
                )

                // This local shadows the constructor's branch, so from here on the resolved value
                // is used, not the raw option.
                val branch = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Processing...", "mt", "mb")

                val headers = mutableMapOf<String, String>()

                // The branch header is added only for a non-blank branch; otherwise the request
                // goes out with an empty header map.
                if (!StringUtils.isBlank(branch)) {
                    headers["X-Quarobex-Branch"] = branch
                }

                val getResponse = HttpTransport.get(
                    "$apiUrl/v2/files/list",
                    config.readKey,
                    headers
                )

                ResponseParser.parseMessageResponse(getResponse)
                // The !! throws when the body is null, and the catch below handles it like any
                // other failure.
                val files: List<ProjectFile> =
                    JsonSupport.decodeWith(
                        ListSerializer(ProjectFile.Companion.serializer()),
                        getResponse.body!!
                    )

                // Returning here skips the closing CDN notes, which only make sense after a
                // non-empty listing.
                if (files.isEmpty()) {
                    ConsolePrinter.printRed("No files found.", "mt")

                    ConsolePrinter.print("Please note that some files, such as those uploaded by Gradle plugin, cannot be manipulated this way and are not listed.")
                    return@launch
                }

                for (file in files) {
                    // Print file header
                    ConsolePrinter.print("-----", "mt", "mb")

                    // The separators are added even when a part is blank, e.g. a blank library and
                    // path give ":/a.txt", which is why the next line trims exactly ':' and '/'.
                    var filePath = "${file.library}:${file.path}/${file.name}"
                    filePath = StringUtils.trim(filePath, ':', '/')

                    ConsolePrinter.print("File: ${ConsolePrinter.cyan}${ConsolePrinter.bold}${filePath}${ConsolePrinter.reset} [${ConsolePrinter.magenta}ID:${ConsolePrinter.reset} ${file.shaId}]")

                    // Files with a blank zipCdnUri get no link line.
                    if (!StringUtils.isBlank(file.zipCdnUri)) {
                        ConsolePrinter.print(" - ${ConsolePrinter.magenta}All files in ZIP on CDN:${ConsolePrinter.reset} https://delivery.quarobex.com/${file.zipCdnUri}", "mb")
                    }
                }

                ConsolePrinter.print("-----", "mt", "mb")
                ConsolePrinter.printError("Please note:", "mt")
                ConsolePrinter.print(" - data on CDN may be available with delays due to publishing and caching")
                ConsolePrinter.print(" - data on CDN may not be available for projects published too long ago")
                ConsolePrinter.print(" - CDN is paid feature; see Online Services in the Quarobex marketplace")
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
