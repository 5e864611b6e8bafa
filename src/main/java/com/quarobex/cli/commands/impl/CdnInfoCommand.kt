/*
 * Fetches a project's delivery metadata for an optional tag and branch and prints CDN links for
 * it. downloadCdnData loads the config under OutputSettings.prefix, resolves the branch, sends a
 * GET with the read key and decodes the body into a DownloadResponse. It prints the project-wide
 * JSON, JavaScript and TypeScript links, then one block per distinct quarobexFile with optional
 * details, a ZIP link and one link per locale. Closing notes follow only when at least one file
 * was listed.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.CliException
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.LanguageCodes
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.DownloadFile
import com.quarobex.cli.models.DownloadResponse
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

/**
 * A blank tag, or a branch that resolves to blank, leaves the matching request header out, so the
 * server receives no tag or branch at all.
 */
class CdnInfoCommand(private val baseUrl: String, private val configPath: String, private val keyFile: String?, private val writeKey: String?, private val readKey: String?, private val tag: String, private val branch: String?) {

    fun downloadCdnData() {
        // Runs on AppScope, so the call returns before the work ends; any exception is caught
        // below and passed to ErrorHandler.
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(joinPath(OutputSettings.prefix, configPath), keyFile, writeKey, readKey, false, true, false)
                val finalBranch = BranchResolver.resolveBranch(config, branch)
                if (tag.isBlank()) ConsolePrinter.print("Downloading data...\n", "mt", "mb")
                else ConsolePrinter.print("Downloading data for `$tag`...\n", "mt", "mb")

                val headers = mutableMapOf<String, String>()
                if (tag.isNotBlank()) headers["X-Quarobex-Tag"] = tag
                if (finalBranch.isNotBlank()) headers["X-Quarobex-Branch"] = finalBranch

                val url = "$baseUrl/v2/project"
                val response = HttpTransport.get(url, token = config.readKey, headers = headers)
                ResponseParser.parseMessageResponse(response)

                // A missing body and a body that fails to decode end in the same CliException; in
                // the decode case the original exception is kept as its cause.
                val downloadResponse = response.body?.let {
                    try {
                        JsonSupport.decodeWith(DownloadResponse.serializer(), it)
                    } catch (e: Exception) {
                        throw CliException("Validation data downloaded from the Quarobex servers are invalid.", e)
                    }
                } ?: throw CliException("Validation data downloaded from the Quarobex servers are invalid.")

                // A blank JSON path ends the command after the red notice, so no file blocks and
                // no closing notes are printed.
                if (downloadResponse.projectCdnJson.isBlank()) {
                    ConsolePrinter.printRed("There are not CDN data available; please re-publish your project.", "mt")
                    return@launch
                }

                var first = true
                ConsolePrinter.print("-----", "mt", "mb")
                ConsolePrinter.print(ConsolePrinter.bold + ConsolePrinter.yellow + "Metadata:" + ConsolePrinter.reset, "mt")
                ConsolePrinter.print(" - ${ConsolePrinter.magenta}JSON:${ConsolePrinter.reset} https://delivery.quarobex.com/" + downloadResponse.projectCdnJson)
                ConsolePrinter.print(" - ${ConsolePrinter.magenta}Javascript:${ConsolePrinter.reset} https://delivery.quarobex.com/" + downloadResponse.projectCdnJs)
                // The TypeScript link reuses the JavaScript path with its last ".js" cut off and
                // ".ts" added, so "p/x/app.js" becomes "p/x/app.ts"; a path with no ".js" keeps
                // its full text and just gets ".ts" appended.
                ConsolePrinter.print(" - ${ConsolePrinter.magenta}Typescript:${ConsolePrinter.reset} https://delivery.quarobex.com/" + downloadResponse.projectCdnJs.substringBeforeLast(".js") + ".ts")

                // groupBy keeps groups in the order their first file appears in the response, and
                // every group holds at least one file, so first() below cannot fail.
                val grouped = downloadResponse.files.groupBy { it.quarobexFile }
                for (group in grouped) {
                    ConsolePrinter.print("-----", "mt", "mb")

                    val firstFile = group.value.first()
                    val details = StringBuilder()
                    // Blank values are skipped and ", " goes only between entries, so module
                    // "app", a blank library and build type "release" give "module: app, build
                    // type: release" plus color codes.
                    fun appendDetail(label: String, value: String) {
                        if (value.isNotBlank()) {
                            if (details.isNotBlank()) {
                                details.append(", ")
                            }
                            details.append("${ConsolePrinter.magenta}$label:${ConsolePrinter.reset} $value")
                        }
                    }
                    // Details are taken from the group's first file only.
                    appendDetail("module", firstFile.module)
                    appendDetail("library", firstFile.library)
                    appendDetail("build type", firstFile.buildType)
                    appendDetail("flavors", firstFile.productFlavors.joinToString(" "))
                    ConsolePrinter.print(
                        "File: ${ConsolePrinter.cyan}${ConsolePrinter.bold}" + (if (firstFile.path.isBlank()) "" else "${firstFile.path}/") + "${firstFile.file}${ConsolePrinter.reset}" + (if (details.isBlank()) "" else " [$details]")
                    )

                    // The ZIP link is built from the first three segments of the first file's URI:
                    // "a/b/c/en.json" splits into four parts and yields "a/b/c.zip". A URI with
                    // three or fewer segments gets no ZIP line.
                    val allFilesUrl = group.value.first().quarobexCdnUri.split("/")
                    if (allFilesUrl.count() > 3) ConsolePrinter.print(
                        " - ${ConsolePrinter.magenta}All files in ZIP:${ConsolePrinter.reset} https://delivery.quarobex.com/${allFilesUrl[0]}/${allFilesUrl[1]}/${allFilesUrl[2]}.zip"
                    )

                    for (file in group.value) {
                        val fileLanguage = LanguageCodes.formatLocaleName(file.language, file.region, file.script, "LL", "LL-RR", "LL-SCRP", "LL-SCRP-RR")
                        ConsolePrinter.print(
                            " - ${ConsolePrinter.magenta}$fileLanguage:${ConsolePrinter.reset} https://delivery.quarobex.com/${file.quarobexCdnUri}"
                        )
                    }
                    // first turns false after any group, so the notes below print only when the
                    // response listed at least one file.
                    first = false
                }
                if (!first) {
                    ConsolePrinter.print("-----", "mt", "mb")
                    ConsolePrinter.printError("Please note:", "mt")
                    ConsolePrinter.print(" - data on CDN may be available with delays due to publishing and caching")
                    ConsolePrinter.print(" - data on CDN may not be available for projects published too long ago")
                    ConsolePrinter.print(" - CDN is paid feature; see Online Services in the Quarobex marketplace")
                }
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
