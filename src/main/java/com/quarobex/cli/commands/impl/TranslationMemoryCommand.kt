/*
 * Applies the translation memory to one language's phrases on the server and reports the outcome
 * on the console. runTranslationMemory loads the config, resolves the branch and language id,
 * builds a query from the constructor flags, and sends a PUT to the intm endpoint. It then waits
 * through OperationPoller on the returned batch id. The write key from the config authorizes every
 * request, and the branch decides whether a branch header is added.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.ConfigException
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.LanguageFetcher
import com.quarobex.cli.OperationPoller
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.BatchResult
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

/**
 * Applies the translation memory to the phrases of a language and waits for the
 * started operation to finish.
 */
class TranslationMemoryCommand(
    private val baseUrl: String,
    private val configFile: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val language: String,
    private val skipReview: Boolean,
    private val sourceProjects: String,
    private val allSources: Boolean,
    private val externalOnly: Boolean,
    private val existingTranslation: Boolean,
    private val deprecated: Boolean,
    private val hidden: Boolean,
    private val phrases: String,
    private val branch: String?
) {
    fun runTranslationMemory() {
        // Returns as soon as the coroutine is launched on AppScope, which main waits for before
        // the process exits. Every failure is caught and reported inside it.
        AppScope.launch(Dispatchers.Default) {
            try {
                val config = Config.load(
                    joinPath(OutputSettings.prefix, configFile),
                    keyFile, writeKey, readKey,
                    true, false, false
                )
                // The resolved branch is passed to the language lookup and, when not blank, is
                // sent as the X-Quarobex-Branch header.
                val resolvedBranch = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Resolving language...", "mt")
                // The id is narrowed to Short and then sent as text in the X-Quarobex-Lang header.
                val langId = LanguageFetcher.fetchLanguage(baseUrl, config.writeKey, language, resolvedBranch).toShort()

                ConsolePrinter.print("Applying translation memory for '$language'...", "mt", "mb")

                val query = StringBuilder()
                // The flag is inverted, so review=true is sent unless skipReview was set.
                query.append("?review=${!skipReview}")
                // A blank sourceProjects omits the parameter, while allSources and externalOnly
                // are always sent.
                if (sourceProjects.isNotBlank()) query.append("&sourceProjects=$sourceProjects")
                query.append("&allSources=$allSources")
                query.append("&externalOnly=$externalOnly")
                query.append("&existingTranslation=$existingTranslation")
                // The literal value "all" drops the phrases parameter, and any other value is
                // appended as given.
                if (phrases != "all") query.append("&phrases=$phrases")
                query.append("&deprecated=$deprecated")
                query.append("&hidden=$hidden")

                val headers = mutableMapOf("X-Quarobex-Lang" to langId.toString())
                if (resolvedBranch.isNotBlank()) headers["X-Quarobex-Branch"] = resolvedBranch

                val responseBody = HttpTransport.put(
                    "$baseUrl/v2/phrases/intm${query}",
                    config.writeKey, headers
                )
                // The status is checked before decoding, so an HTTP error stops here. A missing
                // body fails at the !! and lands in the catch.
                ResponseParser.checkStatus(responseBody.code)
                val batch = JsonSupport.decodeWith(BatchResult.serializer(), responseBody.body!!)
                // A parsed response with result=false is reported as a ConfigException using the
                // server message, or "TM operation failed." when none is given.
                if (!batch.result) {
                    throw ConfigException(batch.message ?: "TM operation failed.")
                }

                ConsolePrinter.print("Operation started. Waiting for completion...", "mt")
                // Suspends until the batch finishes and returns its processed, error and skipped
                // counts along with an optional last error.
                val result = OperationPoller.awaitResult(baseUrl, config.writeKey, batch.id!!)

                ConsolePrinter.printGreen(
                    "Translation memory completed: ${result.processed} processed, " +
                        "${result.errors} errors, ${result.skipped} skipped.",
                    "mt", "mb"
                )
                if (result.lastError != null) ConsolePrinter.printRed("Last error: ${result.lastError}")
            } catch (ex: Exception) {
                ErrorHandler.handleException(ex)
            }
        }
    }
}
