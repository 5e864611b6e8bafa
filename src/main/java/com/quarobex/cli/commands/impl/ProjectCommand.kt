/*
 * Downloads project metadata, optionally narrowed by tag and branch, and prints it as a readable
 * report. fetchProject loads the config and resolves the branch. It sends the tag and branch as
 * headers with the read key, decodes a DownloadResponse, and prints the project details followed
 * by one block per file. CDN addresses are built by joining paths from the response to a fixed
 * delivery host. printEntry gives every key/value line the same format and drops lines whose value
 * is empty.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.CliException
import com.quarobex.cli.CollectionUtils
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.LanguageCodes
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.StringUtils
import com.quarobex.cli.UrlUtils
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.DownloadResponse
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

internal class ProjectCommand(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val tag: String,
    private val branch: String?
) {
    /**
     * Prints only when the value is non-empty, unless always is set; in that case an empty value
     * shows as (empty), so printEntry("path", "", true) prints " - path: (empty)".
     */
    private fun printEntry(key: String, value: String?, always: Boolean = false) {
        if (always || !StringUtils.isEmpty(value)) {
            ConsolePrinter.print(" - " + ConsolePrinter.magenta + key + ":" + ConsolePrinter.reset + " " + (if (StringUtils.isEmpty(value)) "(empty)" else value))
        }
    }

    fun fetchProject() {
        // Runs on the IO dispatcher, so this call returns before the request completes.
        AppScope.launch(Dispatchers.IO) {
            try {
                // False is passed where LanguagesCommand passes whether languages were given; this
                // command only uses the read key.
                val config = Config.load(OutputSettings.prefix.joinPath(configPath),
                    keyFile, writeKey, readKey, false,
                    true, false)

                val resolvedBranch = BranchResolver.resolveBranch(config, branch)

                if (StringUtils.isEmpty(tag)) {
                    ConsolePrinter.print("Downloading data...\n")
                } else {
                    ConsolePrinter.print("Downloading data for `${tag}`...\n")
                }

                val headers = mutableMapOf<String, String>()
                // The tag and branch headers are added only when non-empty, so an empty tag sends
                // no tag header.
                if (!StringUtils.isEmpty(tag)) {
                    headers["X-Quarobex-Tag"] = tag
                }
                if (!StringUtils.isEmpty(resolvedBranch)) {
                    headers["X-Quarobex-Branch"] = resolvedBranch
                }

                val apiResponse = HttpTransport.get(
                    "$baseUrl/v2/project",
                    config.readKey,
                    headers
                )
                ResponseParser.parseMessageResponse(apiResponse)

                // A null body and a body that fails to decode both raise the same CliException; in
                // the decode case the cause is kept.
                val downloadResponse: DownloadResponse = apiResponse.body.let {
                    if (it == null) {
                        throw CliException("Validation data downloaded from the Quarobex servers are invalid.")
                    }
                    try {
                        JsonSupport.decodeWith(DownloadResponse.serializer(), it)
                    } catch (e: Exception) {
                        throw CliException("Validation data downloaded from the Quarobex servers are invalid.", e)
                    }
                }

                ConsolePrinter.print("-----", "mt", "mb")
                ConsolePrinter.print(ConsolePrinter.bold + ConsolePrinter.yellow + "Project Information:" + ConsolePrinter.reset, "mt")
                // The project URL is the normalized host of baseUrl followed by projectUrl from
                // the response.
                ConsolePrinter.print(" - " + ConsolePrinter.magenta + "URL:" + ConsolePrinter.reset + " " + UrlUtils.normalizeHost(baseUrl) + downloadResponse.projectUrl)
                if (!StringUtils.isEmpty(downloadResponse.projectCdnJson)) {
                    ConsolePrinter.print(" - " + ConsolePrinter.magenta + "CDN meta in JSON:" + ConsolePrinter.reset + " https://delivery.quarobex.com/${downloadResponse.projectCdnJson}")
                }
                if (!StringUtils.isEmpty(downloadResponse.projectCdnJs)) {
                    ConsolePrinter.print(" - " + ConsolePrinter.magenta + "CDN meta in JavaScript:" + ConsolePrinter.reset + " https://delivery.quarobex.com/${downloadResponse.projectCdnJs}")
                }
                // The TypeScript address is derived from the JavaScript one, so it depends on
                // projectCdnJs: "p/meta.js" becomes "p/meta.ts".
                if (!StringUtils.isEmpty(downloadResponse.projectCdnJs)) {
                    ConsolePrinter.print(" - " + ConsolePrinter.magenta + "CDN meta in TypeScript:" + ConsolePrinter.reset + " https://delivery.quarobex.com/${StringUtils.removeSuffix(downloadResponse.projectCdnJs, ".js")}.ts")
                }
                ConsolePrinter.print(" - " + ConsolePrinter.magenta + "Source Language:" + ConsolePrinter.reset + " ${downloadResponse.baseLang}\n")

                var anyData = false
                // Each file gets its own separated block; anyData ends true exactly when files is
                // non-empty.
                downloadResponse.files.forEach { r ->
                    ConsolePrinter.print("-----", "mt", "mb")
                    // The locale label is formatted from language, region and script using the
                    // listed patterns.
                    ConsolePrinter.print("File: " + ConsolePrinter.cyan + ConsolePrinter.bold + r.file + ConsolePrinter.reset + " [" + LanguageCodes.formatLocaleName(r.language, r.region, r.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR") + "]", "mt")
                    // This per-file CDN line depends on the project-level projectCdnJson, not on
                    // the file's own URI.
                    if (!StringUtils.isEmpty(downloadResponse.projectCdnJson)) {
                        printEntry("CDN", "https://delivery.quarobex.com/" + r.quarobexCdnUri)
                    }
                    // Path is printed even when empty; the other entries are skipped when empty,
                    // and lists are first joined with spaces.
                    printEntry("path", r.path, true)
                    printEntry("type", CollectionUtils.join(r.types, " "))
                    printEntry("module", r.module)
                    printEntry("library", r.library)
                    printEntry("build type", r.buildType)
                    printEntry("product flavors", CollectionUtils.join(r.productFlavors, " "))
                    printEntry("groups", CollectionUtils.join(r.groups, " "))
                    anyData = true
                }

                // The CDN note appears only when at least one file was listed and the project has
                // a CDN JSON path.
                if (anyData && !StringUtils.isEmpty(downloadResponse.projectCdnJson)) {
                    ConsolePrinter.print("-----", "mt", "mb")
                    ConsolePrinter.printError("Please note:", "mt")
                    ConsolePrinter.print(" - data on CDN may be available with delays due to publishing and caching")
                    ConsolePrinter.print(" - data on CDN may not be available for projects published too long ago")
                    ConsolePrinter.print(" - CDN is paid feature; see Online Services in the Quarobex marketplace")
                }
            } catch (e: Exception) {
                // Any failure from loading, the request or decoding goes to ErrorHandler, and the
                // command ends.
                ErrorHandler.handleException(e)
            }
        }
    }
}
