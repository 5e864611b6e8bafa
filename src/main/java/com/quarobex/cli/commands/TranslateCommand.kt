/*
 * Translates text on demand. Options give the source and target locales, the engine, the level, an
 * optional fallback engine, and either inline text stored under a key or a JSON input file. run
 * checks that some input was given, turns an empty fallback into null, and passes everything, with
 * the inherited connection settings and branch, to the implementation class of the same name.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.completion.CompletionCandidates
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.validate
import com.quarobex.cli.OutputSettings
import com.quarobex.cli.ParseFailureException
import com.quarobex.cli.StringUtils

class TranslateCommand : AbstractBaseCommand(showBranch = true,
        name = "translate",
        help = "Translate text using AI in realtime") {

    override val quietHeader = true

    val from by option("--from", help = "Source language locale code (e.g., en)", metavar = "LOCALE").default("")
            .validate(SourceLanguageValidator())

    val to by option("--to", help = "Target language locale code (e.g., cs)", metavar = "LOCALE").default("")
            .validate(TargetLanguageValidator())

    val engine by option("--engine", help = "Translation engine (default: quarobexAi)", metavar = "ENGINE", hidden = true)
            .default("quarobexAi")

    val level by option("--level", help = "Translation level (default: full)", metavar = "LEVEL", hidden = true)
            .default("full")

    val fallback by option("--fallback", help = "Fallback engine", metavar = "FALLBACK", hidden = true).default("")

    /**
     * Both --text and --input may be set at once; nothing here rejects that, and both values are
     * forwarded.
     */
    val text by option("--text", "-t", help = "Text to translate directly", metavar = "TEXT").default("")

    val key by option("--key", help = "Key for the translated text (used with --text; default: text)", metavar = "KEY").default("text")

    val input by option("--input", help = "Path to JSON file containing items to translate (alternative to --text)", metavar = "FILE", completionCandidates = CompletionCandidates.Path).default("")

    val compact by option("--compact", help = "Output compact JSON instead of pretty-printed (only meaningful with --input)").flag()

    override fun run() {
        super.run()
        // The result alone goes to stdout: no "Using branch" notice before it.
        OutputSettings.debug = quietHeader

        // Fails before any request when neither text nor an input file is given, as with a bare
        // translate call.
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(input)) {
            throw ParseFailureException("Please provide either --text or --input.")
        }

        // Local copy of the delegated option, so the empty check and the null conversion read the
        // same value.
        val fallback = fallback
        // An empty string means no fallback engine, so null is passed instead of an empty engine
        // name.
        val engineFallback = if (StringUtils.isEmpty(fallback)) {
            null

        } else {
            fallback
        }

        // Fully qualified to avoid clashing with this class's own simple name.
        com.quarobex.cli.commands.impl.TranslateCommand(
                finalUrl,
                config,
                keyFile,
                writeKey,
                readKey,
                from,
                to,
                engine,
                level,
                engineFallback,
                text,
                key,
                input,
                branch,
                compact
        ).translate()
    }
}
