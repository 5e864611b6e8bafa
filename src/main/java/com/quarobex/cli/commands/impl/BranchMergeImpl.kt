/*
 * Sends one branch request to the server and prints the result as coloured console text. runMerge
 * loads the config, picks a read or write key from the mode, and posts the serialized
 * MergeBranches body to an endpoint named after the mode. It then hands the decoded MergeAnalysis
 * to one of three printers, or prints the server message for "merge". printAnalysis builds a
 * summary from the tree helpers in the companion, while printConflicts and printFailures list each
 * entry with its source and target links. The two show flags only decide whether a non-empty
 * result sets the not-found exit code.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.MergeAnalysis
import com.quarobex.cli.models.MergeBranches
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * The mode both names the endpoint and selects the printer, so for any mode other than "analysis",
 * "conflicts", "failures" or "merge" nothing past "Processing..." is printed.
 */
@OptIn(DelicateCoroutinesApi::class)
class BranchMergeImpl(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val mode: String,
    private val showConflicts: Boolean,
    private val showFailures: Boolean,
    private val mergeBranches: MergeBranches,
    private val async: Boolean,
) {

    fun runMerge() {
        // runMerge returns before the request finishes, since the work runs on the IO dispatcher
        // inside AppScope; any exception raised inside, including a failed !! below, goes to
        // ErrorHandler instead of escaping the coroutine.
        AppScope.launch(Dispatchers.IO) {
            try {
                // Only "analysis" and "conflicts" ask for the read key. Every other mode, such as
                // "failures" and "merge", asks for the write key. headerValue below must pick the
                // key by the same rule.
                val requiresReadKey = arrayOf("analysis", "conflicts")
                // The two boolean flags are always opposites, taken from the same mode test that
                // headerValue uses.
                val config = Config.load(
                    OutputSettings.prefix.joinPath(configPath),
                    keyFile,
                    writeKey,
                    readKey,
                    !(mode in requiresReadKey),
                    (mode in requiresReadKey),
                    false
                )

                ConsolePrinter.print("Processing...", "mt", "mb")
                // Example: mode "conflicts" with async set gives
                // "<baseUrl>/v2/branches/conflicts?async=true"; the mode is inserted as is.
                val url = "$baseUrl/v2/branches/$mode${if (async) "?async=true" else ""}"
                val headerValue = if (mode in requiresReadKey) {
                    config.readKey
                } else {
                    config.writeKey
                }
                val body = Json.encodeToString(MergeBranches.serializer(), mergeBranches).encodeToByteArray()
                val response = HttpTransport.postBytes(url, headerValue, body)
                // The message is parsed for every mode, but only "merge" prints it, and then only
                // its first entry.
                val msg = ResponseParser.parseMessageResponse(response)

                // All three report modes decode the same MergeAnalysis type from the response's
                // first value; !! throws when that value is null, and the catch reports it.
                if (mode == "analysis") {
                    printAnalysis(JsonSupport.decodeWith(MergeAnalysis.serializer(), response.first!!))
                }
                if (mode == "conflicts") {
                    printConflicts(JsonSupport.decodeWith(MergeAnalysis.serializer(), response.first!!))
                }
                if (mode == "failures") {
                    printFailures(JsonSupport.decodeWith(MergeAnalysis.serializer(), response.first!!))
                }
                if (mode == "merge") {
                    if (msg.isNotEmpty()) {
                        ConsolePrinter.printGreen(msg[0], "bold", "mt")
                    }
                }
            } catch (exception: Exception) {
                ErrorHandler.handleException(exception)
            }
        }
    }

    /**
     * Sections print in this fixed order; each map or list section is skipped when empty, so only
     * the non-empty parts of the analysis appear.
     */
    private fun printAnalysis(analysis: MergeAnalysis) {
        printMapSection(
            analysis.conflictingTranslationsCount,
            analysis,
            "Conflicting Translations",
            ConsolePrinter.red
        )
        printMapSection(
            analysis.failedTranslationsCount,
            analysis,
            "Failed Translations",
            ConsolePrinter.red
        )
        printMapSection(
            analysis.transferTranslationsCount,
            analysis,
            "Updated Translations",
            ConsolePrinter.cyan
        )
        printMapSection(
            analysis.resolvedFromSourceCount,
            analysis,
            "Resolved From Source",
            ConsolePrinter.cyan
        )
        printMapSection(
            analysis.resolvedFromTargetCount,
            analysis,
            "Resolved From Target",
            ConsolePrinter.cyan
        )
        printMapSection(
            analysis.missingTranslationsCount,
            analysis,
            "New Translations",
            ConsolePrinter.yellow
        )
        printMapSection(
            analysis.missingPhrasesCount,
            analysis,
            "New Keys",
            ConsolePrinter.yellow
        )
        // Language ids missing from langNames become null here, and printListSection leaves them
        // out of the tree.
        printListSection(
            analysis.createdLangs.map { analysis.langNames[it] },
            "New Languages",
            ConsolePrinter.yellow
        )
        printListSection(analysis.createdFiles, "New Files", ConsolePrinter.yellow)
        printMapSection(
            analysis.equalTranslationsCount,
            analysis,
            "Matching Translations",
            ConsolePrinter.green
        )

        // Deprecated keys are one total rather than per-language counts, so they get a single
        // line, and only when above zero.
        if (analysis.deprecatedMissingCount > 0) {
            ConsolePrinter.printBold(
                ConsolePrinter.red + "Deprecated Keys" + ": " + analysis.deprecatedMissingCount,
                "mt"
            )
        }

        // The exit code follows the count maps, not the detailed lists, and needs the matching
        // show flag; both checks can run.
        if (analysis.conflictingTranslationsCount.isNotEmpty() && showConflicts) {
            ErrorHandler.setNotFoundExitCode()
        }

        if (analysis.failedTranslationsCount.isNotEmpty() && showFailures) {
            ErrorHandler.setNotFoundExitCode()
        }
    }

    /**
     * Each conflict is a block opened by an 80-dash rule: a header of source id, file, bracketed
     * language name and key, then the source link and value, then the target link and value.
     */
    private fun printConflicts(analysis: MergeAnalysis) {
        if (analysis.conflictingTranslations.isEmpty()) {
            ConsolePrinter.printGreen("No conflicts found.", "mt")
        } else {
            for (conflictingTranslation in analysis.conflictingTranslations) {
                ConsolePrinter.print("-".repeat(80), "mt")
                val phraseKeyFormat = ConsolePrinter.green + conflictingTranslation.sourceId + ConsolePrinter.reset + " -- " +
                    ConsolePrinter.cyan + ConsolePrinter.bold + conflictingTranslation.file + ConsolePrinter.reset + " -- " +
                    ConsolePrinter.cyan + ConsolePrinter.bold + "[" + analysis.langNames[conflictingTranslation.langId] + "]" + ConsolePrinter.reset + " -- " +
                    ConsolePrinter.cyan + ConsolePrinter.bold + conflictingTranslation.key + ConsolePrinter.reset
                ConsolePrinter.printBold(phraseKeyFormat, "mt")

                // Source and target links share the conflict's langId; only the project id and
                // phrase id differ.
                ConsolePrinter.print(
                    ConsolePrinter.bold + "Source" + ConsolePrinter.reset + ": https://quarobex.com/p/" + analysis.sourceProjectId + "/phrases/" + conflictingTranslation.langId + "/edit/" + conflictingTranslation.sourceId,
                    "mt"
                )
                // Values pass through expandMarkers, so a value that is only the NULL marker shows
                // as "{empty}".
                ConsolePrinter.print(ConsolePrinter.magenta + expandMarkers(conflictingTranslation.sourceValue) + ConsolePrinter.reset)
                ConsolePrinter.print(
                    ConsolePrinter.bold + "Target" + ConsolePrinter.reset + ": https://quarobex.com/p/" + analysis.targetProjectId + "/phrases/" + conflictingTranslation.langId + "/edit/" + conflictingTranslation.targetId,
                    "mt"
                )
                ConsolePrinter.print(ConsolePrinter.magenta + expandMarkers(conflictingTranslation.targetValue) + ConsolePrinter.reset)
            }
            ConsolePrinter.print("-".repeat(80), "mt", "mb")

            if (showConflicts) {
                ErrorHandler.setNotFoundExitCode()
            }
        }
    }

    /**
     * Mirrors printConflicts but prints the failure reason instead of both values, and prints its
     * links without the "mt" option.
     */
    private fun printFailures(analysis: MergeAnalysis) {
        if (analysis.failedTranslations.isEmpty()) {
            ConsolePrinter.printGreen("No failures found.", "mt")
        } else {
            for (failedTranslation in analysis.failedTranslations) {
                ConsolePrinter.print("-".repeat(80), "mt")
                val phraseKeyFormat = ConsolePrinter.green + failedTranslation.sourceId + ConsolePrinter.reset + " -- " +
                    ConsolePrinter.cyan + ConsolePrinter.bold + failedTranslation.file + ConsolePrinter.reset + " -- " +
                    ConsolePrinter.cyan + ConsolePrinter.bold + "[" + analysis.langNames[failedTranslation.langId] + "]" + ConsolePrinter.reset + " -- " +
                    ConsolePrinter.cyan + ConsolePrinter.bold + failedTranslation.key + ConsolePrinter.reset
                ConsolePrinter.printBold(phraseKeyFormat, "mt")

                ConsolePrinter.print(
                    ConsolePrinter.bold + "Source" + ConsolePrinter.reset + ": https://quarobex.com/p/" + analysis.sourceProjectId + "/phrases/" + failedTranslation.langId + "/edit/" + failedTranslation.sourceId
                )
                // For a base translation the target link takes the target project's language,
                // targetProjectLang, instead of the entry's langId.
                if (failedTranslation.base) {
                    ConsolePrinter.print(
                        ConsolePrinter.bold + "Target" + ConsolePrinter.reset + ": https://quarobex.com/p/" + analysis.targetProjectId + "/phrases/" + analysis.targetProjectLang + "/edit/" + failedTranslation.targetId
                    )
                } else {
                    ConsolePrinter.print(
                        ConsolePrinter.bold + "Target" + ConsolePrinter.reset + ": https://quarobex.com/p/" + analysis.targetProjectId + "/phrases/" + failedTranslation.langId + "/edit/" + failedTranslation.targetId
                    )
                }

                // Uses the same NO and CL markers as expandMarkers, but NO switches to bold yellow
                // and CL returns to red; the reason is neither trimmed nor checked for the NULL
                // marker.
                ConsolePrinter.print(
                    ConsolePrinter.red + failedTranslation.reason
                        .replace("\$#NO#$", ConsolePrinter.reset + ConsolePrinter.yellow + ConsolePrinter.bold)
                        .replace("\$#CL#$", ConsolePrinter.reset + ConsolePrinter.red) + ConsolePrinter.reset
                )
            }
            ConsolePrinter.print("-".repeat(80), "mt", "mb")

            if (showFailures) {
                ErrorHandler.setNotFoundExitCode()
            }
        }
    }

    companion object {
        /**
         * Prints a titled tree of language name and count, sorted by name rather than id. The last
         * line gets the corner └ and the others ├. Example: {3: 5, 1: 2} with names German and
         * French prints "├─ French: 2" then "└─ German: 5".
         */
        private fun printMapSection(map: Map<Int, Int>, analysis: MergeAnalysis, title: String, color: String) {
            if (map.isNotEmpty()) {
                ConsolePrinter.printBold("$color$title", "mt")
                var i = 0
                // i counts every entry; that matches map.size because each key yields exactly one
                // pair and one printed line.
                map.map { Pair(analysis.langNames[it.key], it.value) }.sortedBy { it.first }.forEach {
                    val line = if (++i == map.size) {
                        " \u2514"
                    } else {
                        " \u251C"
                    }
                    ConsolePrinter.print(ConsolePrinter.magenta + line + "\u2500" + ConsolePrinter.reset + " $color${it.first}: ${ConsolePrinter.bold}${it.second}${ConsolePrinter.reset}")
                }
            }
        }

        private fun printListSection(list: Collection<String?>, title: String, color: String) {
            if (list.isNotEmpty()) {
                ConsolePrinter.printBold("$color$title", "mt")
                var i = 0
                // Example: ["fr", null, "de"] gives printed 2; sortedBy puts the null first and
                // skips it, then "de" takes ├ and "fr" takes └.
                val printed = list.count { it != null }
                list.sortedBy { it }.forEach {
                    // Entries without a resolved name are skipped
                    if (it != null) {
                        // The corner glyph goes to the last printed entry; the count grows only
                        // for printed, non-null entries.
                        val line = if (++i == printed) {
                            " \u2514"
                        } else {
                            " \u251C"
                        }
                        ConsolePrinter.print(ConsolePrinter.magenta + line + "\u2500" + ConsolePrinter.reset + " $color$it${ConsolePrinter.reset}")
                    }
                }
            }
        }
    }

    private fun expandMarkers(str: String): String {
        // A value that is exactly the NULL marker is shown as "{empty}". Otherwise NO and CL
        // switch to yellow and back to magenta, the colour of the values in printConflicts. Only that
        // branch is trimmed.
        return if (str == "\$#NULL#\$") {
            "{empty}"
        } else {
            // These patterns have no escapes but match the same text as the escaped ones in
            // printFailures, since a $ followed by # starts no string template.
            str.replace("$#NO#$", ConsolePrinter.reset + ConsolePrinter.yellow)
                .replace("$#CL#$", ConsolePrinter.reset + ConsolePrinter.magenta).trim()
        }
    }
}
