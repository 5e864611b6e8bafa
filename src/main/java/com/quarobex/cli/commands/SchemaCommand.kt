/*
 * Prints the JSON schema for the configuration file. It picks a server URL from three hidden
 * options and passes it to the implementation class of the same name, which downloads the schema.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.StringUtils

class SchemaCommand : CliktCommand(name = "schema") {

    val quietHeader = true

    val url by option("-u", "--url", metavar = "URL", hidden = true).default("https://connect.service.example/cli")
    val testUrl by option("--test", help = "Change URL to our testing server.", hidden = true).flag()
    val localUrl by option("--local", help = "Change URL to the local server with the given PORT.", metavar = "PORT", hidden = true).default("")

    override fun help(context: Context) : String
            = "Print JSON schema for the configuration file."

    /**
     * Precedence is local port, then the test flag, then the url option; for example, --local 8080
     * wins even when --test is also set. Reading this with a port also turns on verbose output as
     * a side effect.
     */
    val finalUrl: String
        get() = if (!StringUtils.isEmpty(localUrl)) {
            OutputSettings.verbose = true
            "http://localhost:$localUrl/api/connect/cli"

        } else if (testUrl) {
            "https://testing.service.example/api/connect/cli"

        } else {
            url
        }

    override fun run() {
        // Fully qualified because this class has the same simple name.
        com.quarobex.cli.commands.impl.SchemaCommand().downloadSchema(finalUrl)
    }
}
