/*
 * Groups the list and format conversion subcommands under one parent that hands them its resolved
 * connection settings. The parent's run stores URL, config, key file, keys and branch in a shared
 * mutable map found in the context under "default_object". The children read that same map and
 * build a ConvertCommand with a fixed endpoint path. Clikt runs the parent before a subcommand, so
 * the map is filled by the time a child reads it.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.requireObject
import com.github.ajalt.clikt.core.subcommands
import com.github.ajalt.clikt.parameters.arguments.argument
import com.quarobex.cli.commands.impl.ConvertCommand

/**
 * Conversion formats manipulation
 */
class ConversionCommand : AbstractBaseCommand(
    showBranch = true,
    name = "conversion",
    help = "Access information related to format conversions"
) {

    val pass: MutableMap<String, Any?> by requireObject("default_object")

    init {
        subcommands(ListCommand(), FormatCommand())
    }

    override fun run() {
        super.run()
        // The children cast url and config with !!, so both must be non-null here or the
        // subcommand throws.
        pass.put("url", finalUrl)
        pass.put("config", config)
        pass.put("keyFile", keyFile)
        pass.put("readKey", readKey)
        pass.put("writeKey", writeKey)
        pass.put("branch", branch)
    }

    class ListCommand : CliktCommand("list") {

        val pass: MutableMap<String, Any?> by requireObject("default_object")

        override fun help(context: Context): String {
            return "List all available conversions"
        }

        override fun run() {
            // Fixed path for listing formats; arguments follow the ConvertCommand parameter order,
            // with writeKey before readKey.
            ConvertCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                "/v2/conversions/formats",
                pass["branch"] as String?
            ).convert()
        }
    }

    class FormatCommand : CliktCommand("format") {

        val pass: MutableMap<String, Any?> by requireObject("default_object")
        val format: String by argument(
            name = "CONV",
            help = "Conversion type"
        )

        override fun help(context: Context): String {
            return "Print detailed information about conversion"
        }

        override fun run() {
            // The CONV argument goes straight into the path, so pdf gives
            // /v2/conversions/formats/pdf.
            ConvertCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                "/v2/conversions/formats/$format",
                pass["branch"] as String?
            ).convert()
        }
    }
}
