/*
 * Fetches per-language translation statistics for a project and prints them either as CSV or as a
 * colored table. listLanguages loads the config, resolves the branch and builds the headers, then
 * calls the languages endpoint on a background coroutine and decodes a list of LanguagesResponse.
 * It then picks one form of output. When languages are given, they are sent comma-joined in a
 * header and the write key replaces the read key. printLanguageRow renders each table row with the
 * same column widths as the header.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.CliException
import com.quarobex.cli.CollectionUtils
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.StringUtils
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.LanguagesResponse
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

internal class LanguagesCommand(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val verbose: Boolean,
    private val languages: List<String>?,
    private val branch: String?
) {
    fun listLanguages() {
        // Runs on the IO dispatcher in AppScope, so this call returns before the request
        // completes and the process must stay alive until output is printed.
        AppScope.launch(Dispatchers.IO) {
            try {
                // The flag languages != null is passed here too; it is the same condition used
                // below to choose the write key.
                val config = Config.load(OutputSettings.prefix.joinPath(configPath),
                    keyFile,
                    writeKey, readKey, languages != null,
                    true, false)

                val resolvedBranch = BranchResolver.resolveBranch(config, branch)

                // The progress line is printed only outside debug mode.
                if (!OutputSettings.debug) {
                    ConsolePrinter.print("Downloading data...\n")
                }

                val headers = mutableMapOf<String, String>()
                if (!StringUtils.isEmpty(resolvedBranch)) {
                    headers["X-Quarobex-Branch"] = resolvedBranch
                }
                if (languages != null) {
                    // The list is joined with commas, so ["de", "fr"] is sent as "de,fr".
                    headers["X-Quarobex-Add-Languages"] = CollectionUtils.join(languages, ",")
                }

                // Adding languages requires the write key
                val key = if (languages != null) config.writeKey else config.readKey
                val apiResponse = HttpTransport.get(
                    "$baseUrl/v2/languages",
                    key,
                    headers
                )
                // The body is decoded only if this call returns without throwing.
                ResponseParser.parseMessageResponse(apiResponse)
                // A missing body and a body that fails to decode both raise the same CliException;
                // in the decode case the original exception is kept as the cause.
                val languagesResponse: List<LanguagesResponse> = apiResponse.body.let {
                    if (it == null) {
                        throw CliException("Validation data downloaded from the Quarobex servers are invalid.")
                    }
                    try {
                        JsonSupport.decodeWith(ListSerializer(LanguagesResponse.serializer()), it)
                    } catch (e: Exception) {
                        throw CliException("Validation data downloaded from the Quarobex servers are invalid.", e)
                    }
                }

                // With an empty list, debug mode prints just the CSV header with no rows and
                // normal mode prints a red notice; both then stop.
                if (languagesResponse.isEmpty()) {
                    if (OutputSettings.debug) {
                        ConsolePrinter.print("locale,total,untranslated,need_review,need_improvement,source_changed,published,source")
                    } else {
                        ConsolePrinter.print(ConsolePrinter.bold + ConsolePrinter.red + "No languages." + ConsolePrinter.reset, "mt")
                    }
                    return@launch
                }

                // Machine-readable CSV output
                if (verbose) {
                    ConsolePrinter.print("locale,total,untranslated,need_review,need_improvement,source_changed,published,source")
                    // Untranslated is derived as total minus current: total 120 and current 95
                    // give 25. The two booleans are written as the literals true and false.
                    languagesResponse.forEach { r ->
                        ConsolePrinter.print(
                            "${r.code},${r.total},${r.total - r.current},${r.review},${r.needImprovement},${r.sourceChanged},${if (r.published) "true" else "false"},${if (r.isSource) "true" else "false"}"
                        )
                    }
                    return@launch
                }

                // The source-key count is read from the first entry in response order; the empty
                // check above guarantees that entry exists.
                ConsolePrinter.print(ConsolePrinter.bold + ConsolePrinter.magenta + "Source keys: ${languagesResponse.first().total}" + ConsolePrinter.reset, "mt")

                // These widths (20 left-aligned for the locale, four columns of 16 and one of 13
                // right-aligned) must match printLanguageRow, or the rows drift out of line with
                // the header.
                val header = ConsolePrinter.bold + StringUtils.padEnd("Locale", 20, ' ') + ConsolePrinter.reset +
                        StringUtils.padStart("Untranslated", 16, ' ') +
                        StringUtils.padStart("Need Review", 16, ' ') +
                        StringUtils.padStart("Need Improv.", 16, ' ') +
                        StringUtils.padStart("Source Change", 16, ' ') +
                        StringUtils.padStart("Published", 13, ' ')
                ConsolePrinter.print(header, "mt")

                // Source languages are listed first in magenta, then all others in cyan; within
                // each group the server's order is kept.
                languagesResponse.filter { it.isSource }.forEach { r ->
                    printLanguageRow(r, ConsolePrinter.magenta)
                }

                languagesResponse.filter { !it.isSource }.forEach { r ->
                    printLanguageRow(r, ConsolePrinter.cyan)
                }
            } catch (e: Exception) {
                // Any exception from loading, the request, decoding or printing goes to
                // ErrorHandler, and the command ends.
                ErrorHandler.handleException(e)
            }
        }
    }

    private fun printLanguageRow(r: LanguagesResponse, color: String) {
        val row = StringBuilder()
        row.append(color)
        row.append(ConsolePrinter.bold)
        row.append(StringUtils.padEnd(r.code, 20, ' '))
        row.append(ConsolePrinter.reset)
        row.append(StringUtils.padStart((r.total - r.current).toString(), 16, ' '))
        row.append(StringUtils.padStart(r.review.toString(), 16, ' '))
        row.append(StringUtils.padStart(r.needImprovement.toString(), 16, ' '))
        row.append(StringUtils.padStart(r.sourceChanged.toString(), 16, ' '))
        // Published shows as red No or green Yes; each color is followed by reset so that it does
        // not spill into later output.
        if (!r.published) {
            row.append(ConsolePrinter.red)
            row.append(StringUtils.padStart("No", 13, ' '))
            row.append(ConsolePrinter.reset)
        } else {
            row.append(ConsolePrinter.green)
            row.append(StringUtils.padStart("Yes", 13, ' '))
            row.append(ConsolePrinter.reset)
        }
        ConsolePrinter.print(row.toString())
    }
}
