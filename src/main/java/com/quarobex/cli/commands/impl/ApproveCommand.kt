/*
 * Approves translations for one language on the server and reports the outcome. Inside a coroutine
 * on AppScope, approve loads the project config, resolves the branch and the language, and sends a
 * PUT to the approve endpoint. Filters go in the query string and phrase and branch selectors go
 * in headers. The returned operation id goes to OperationPoller, and the counts it reports are
 * printed. Any exception at any step stops the run and goes to ErrorHandler.
 */
package com.quarobex.cli.commands.impl

import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.config.Config
import com.quarobex.cli.ConfigException
import com.quarobex.cli.BranchResolver
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.JsonSupport
import com.quarobex.cli.LanguageFetcher
import com.quarobex.cli.OperationPoller
import com.quarobex.cli.currentDirectory
import com.quarobex.cli.joinPath
import com.quarobex.cli.models.BatchResult
import com.quarobex.cli.models.ProgressResult

import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

class ApproveCommand(
    private val baseUrl: String,
    private val configPath: String,
    private val keyFile: String?,
    private val writeKey: String?,
    private val readKey: String?,
    private val language: String,
    private val type: String,
    private val includeExisting: Boolean,
    private val processApproved: Boolean,
    private val deprecated: Boolean,
    private val hidden: Boolean,
    private val phrases: String,
    private val branch: String?,
) {

    /**
     * Returns as soon as the coroutine is launched on AppScope, which main waits for before the
     * process exits. Errors go to ErrorHandler.
     */
    fun approve() {
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        AppScope.launch(Dispatchers.Default) {
            try {
                // The config path is resolved against the current working directory, and its write
                // key authenticates the language lookup, the PUT and the polling below.
                val config = Config.load(
                    joinPath(currentDirectory(), configPath),
                    keyFile,
                    writeKey,
                    readKey,
                    true,
                    false,
                    false,
                )
                val resolvedBranch = BranchResolver.resolveBranch(config, branch)

                ConsolePrinter.print("Resolving language...", "mt")
                val lang = LanguageFetcher.fetchLanguage(baseUrl, config.writeKey, language, resolvedBranch)

                ConsolePrinter.print("Approving translations for '$language'...", "mt", "mb")

                // newOnly is the inverse of includeExisting, so includeExisting=false sends
                // newOnly=true; the other flags go in as their Boolean text, for example
                // deprecated=false.
                val url = "$baseUrl/v2/phrases/approve" +
                    "?type=$type&newOnly=${!includeExisting}&processApproved=$processApproved" +
                    "&deprecated=$deprecated&hidden=$hidden"

                val additionalHeaders = mutableMapOf(
                    "X-Quarobex-Lang" to lang.toString(),
                )
                // The literal "all" means no phrase filter, so the header is left out; any other
                // value is sent exactly as given.
                if (phrases != "all") {
                    additionalHeaders["X-Quarobex-Phrases"] = phrases
                }
                // A blank resolved branch sends no branch header.
                if (resolvedBranch.isNotBlank()) {
                    additionalHeaders["X-Quarobex-Branch"] = resolvedBranch
                }

                val response = HttpTransport.put(url, config.writeKey, additionalHeaders)
                ResponseParser.checkStatus(response.code)

                // If the body is null, !! throws and the catch below reports it like any other
                // failure.
                val batchResult = JsonSupport.decodeWith(BatchResult.serializer(), response.body!!)

                // A successful HTTP status can still carry result=false, which becomes a
                // ConfigException with the server's message or a fixed fallback text.
                if (!batchResult.result) {
                    throw ConfigException(batchResult.message ?: "Approve operation failed.")
                }

                ConsolePrinter.print("Operation started. Waiting for completion...", "mt")

                // Suspends here until OperationPoller returns the operation's final counts.
                val progressResult: ProgressResult =
                    OperationPoller.awaitResult(baseUrl, config.writeKey, batchResult.id!!)

                // For processed=5, errors=1 and skipped=2 this builds "Approve completed: 5
                // processed, 1 errors, 2 skipped."
                val summary = StringBuilder()
                summary.append("Approve completed: ")
                summary.append("${progressResult.processed} processed, ")
                summary.append("${progressResult.errors} errors, ")
                summary.append("${progressResult.skipped} skipped.")

                ConsolePrinter.printGreen(summary.toString(), "mt", "mb")

                // The red line depends only on lastError being present, not on the errors count.
                if (progressResult.lastError != null) {
                    ConsolePrinter.printRed("Last error: ${progressResult.lastError}")
                }
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }

}
