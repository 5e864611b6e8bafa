package com.quarobex.cli.commands.impl

import com.quarobex.cli.BranchResolver
import com.quarobex.cli.ConsolePrinter
import com.quarobex.cli.ErrorHandler
import com.quarobex.cli.HttpTransport
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ResponseParser
import com.quarobex.cli.SystemUtil
import com.quarobex.cli.config.Config
import com.quarobex.cli.joinPath
import kotlinx.coroutines.Dispatchers
import com.quarobex.cli.AppScope
import kotlinx.coroutines.launch

/**
 * Asks the server to perform a conversion chosen by endpoint and prints the text it returns.
 */
class ConvertCommand(private val baseUrl: String, private val configPath: String, private val keyFile: String?, private val writeKey: String?, private val readKey: String?, private val endpoint: String, private val branch: String?) {

    fun convert() {
        // Runs on AppScope, so convert() returns at once; errors go to ErrorHandler.
        AppScope.launch(Dispatchers.IO) {
            try {
                val config = Config.load(joinPath(OutputSettings.prefix, configPath), keyFile, writeKey, readKey, false, true, false)
                val finalBranch = BranchResolver.resolveBranch(config, branch)
                ConsolePrinter.print("Processing...", "mt", "mb")

                val headers = mutableMapOf<String, String>()
                if (finalBranch.isNotBlank()) headers["X-Quarobex-Branch"] = finalBranch

                // endpoint is appended to baseUrl with no separator. Colors are requested only outside
                // Windows and only when color output is on.
                val url = baseUrl + endpoint + "?colors=" + (if (SystemUtil.isNotWindows() && OutputSettings.colorOutput) "true" else "false")
                val response = HttpTransport.get(url, token = config.readKey, headers = headers)
                ResponseParser.parseMessageResponse(response)

                // A whitespace-only body means the conversion type was not recognised; a null body
                // does not match this check.
                if (response.body?.trim()?.isBlank() == true) {
                    ConsolePrinter.printError("Unknown conversion type.", "mt")
                    return@launch
                }
                ConsolePrinter.print(response.body, "mt")
            } catch (e: Exception) {
                ErrorHandler.handleException(e)
            }
        }
    }
}
