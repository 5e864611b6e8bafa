/*
 * Defines the batch command group, which gathers connection and branch settings once and hands
 * them to three subcommands that approve, machine translate or apply translation memory to phrases
 * of one language. Clikt parses the parent's options and calls the parent's run before the chosen
 * subcommand's run. BatchCommand.run therefore fills a string map that findOrSetObject placed in
 * the shared context, and each subcommand later reads that same map through requireObject. Each
 * subcommand passes its own parsed options and the map entries to a command class constructor,
 * then calls one method on the result.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.findOrSetObject
import com.github.ajalt.clikt.core.requireObject
import com.github.ajalt.clikt.core.subcommands
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.validate
import com.quarobex.cli.commands.impl.ApproveCommand
import com.quarobex.cli.commands.impl.TranslatePhrasesCommand
import com.quarobex.cli.commands.impl.TranslationMemoryCommand

class BatchCommand: AbstractBaseCommand(
    showBranch = true,
    name = "batch",
    help = "Batch operations on phrases",
) {
    // Shared with the subcommands through the context object
    val pass by findOrSetObject { mutableMapOf<String, String?>() }

    /**
     * Registering the nested classes here makes approve, translate and tm the accepted subcommand
     * names when the command line is parsed.
     */
    init {
        subcommands(
            ApproveSubcommand(),
            TranslateSubcommand(),
            TmSubcommand(),
        )
    }

    /**
     * Runs before the chosen subcommand, so the map is filled by the time the subcommand reads it.
     * super.run() goes first, and then the six entries are written.
     */
    override fun run() {
        super.run()
        // The map allows null values. Of these six entries, subcommands dereference only url and
        // config with !!, so a null in either of them makes every subcommand fail with a
        // NullPointerException.
        pass["url"] = finalUrl
        pass["config"] = config
        pass["keyFile"] = keyFile
        pass["readKey"] = readKey
        pass["writeKey"] = writeKey
        pass["branch"] = branch
    }

    /**
     * Takes approval options, forwards them with the shared values to ApproveCommand, and calls
     * approve.
     */
    class ApproveSubcommand: CliktCommand("approve") {
        companion object {
            /**
             * Builds every filter:selection pair in filter-major order. Three filters times four
             * selections gives 12 strings: all:single, all:latest, all:clt, all:human, then
             * human:single, and so on up to clt:human.
             */
            val availableTypes = arrayOf("all", "human", "clt").flatMap {
                arrayOf("single", "latest", "clt", "human").map { type -> "$it:$type" }
            }
        }

        override fun help(context: Context): String = "Approve translations for a language"

        /**
         * Reads the map that BatchCommand stored in the context. requireObject throws when no such
         * object exists, so this subcommand works only beneath batch.
         */
        val pass by requireObject<Map<String, String?>>()

        /**
         * Defaults to an empty string, which is still passed through LanguageValidator.
         */
        val lang by option(
            "--lang", metavar = "LOCALE",
            help = "Target language locale code (e.g., cs, de, fr)",
        ).default("").validate(LanguageValidator())
        /**
         * The default all:latest is one of the 12 pairs in availableTypes. Other values are
         * checked by TypeValidator.
         */
        val type by option(
            "--type", metavar = "TYPE",
            help = "Approval type 'filter:selection'. The filter affects which versions are considered for approval. The selection affects which filtered version is preferred.\n" +
                    "The filter can be 'all' (all versions), 'human' (only versions from human translators), 'clt' (only versions from CLT).\n" +
                    "The selection can be 'single' (only if there's one waiting version), 'latest' (latest version), 'human' (prefer version from human translator), 'clt' (prefer version from CLT).\n" +
                    "Default is 'all:latest', approving the latest available version.",
        ).default("all:latest").validate(TypeValidator())
        /**
         * Flags are false unless given on the command line.
         */
        val allVersions by option(
            "--all-versions",
            help = "Process all versions, not only unapproved ones",
        ).flag()
        val processApproved by option(
            "--process-approved",
            help = "Include already approved translations (re-approving existing translations)"
        ).flag()
        /**
         * Still accepted when typed, but left out of the help output.
         */
        val deprecated by option(
            "--deprecated",
            help = "Include deprecated phrases",
            hidden = true,
        ).flag()
        val hidden by option(
            "--hidden",
            help = "Include hidden phrases",
        ).flag()
        val phrases by option(
            "--phrases", metavar = "IDS",
            help = "Comma-separated phrase IDs or 'all'",
        ).default("all")

        /**
         * Arguments are positional, so their order must match ApproveCommand's constructor. Here
         * writeKey precedes readKey, and branch comes last.
         */
        override fun run() {
            val url = pass["url"]!!
            val config = pass["config"]!!

            ApproveCommand(
                url,
                config,
                pass["keyFile"],
                pass["writeKey"],
                pass["readKey"],
                lang,
                type,
                allVersions,
                processApproved,
                deprecated,
                hidden,
                phrases,
                pass["branch"],
            ).approve()
        }
    }

    /**
     * Takes machine translation options, forwards them to TranslatePhrasesCommand, and calls
     * translatePhrases.
     */
    class TranslateSubcommand: CliktCommand("translate") {
        override fun help(context: Context): String = "Machine translate phrases for a language"

        val pass by requireObject<Map<String, String?>>()

        val lang by option(
            "--lang", metavar = "LOCALE",
            help = "Target language locale code (e.g., cs, de, fr)",
        ).default("").validate(LanguageValidator())
        /**
         * Like lang, the empty default is still handed to its validator, here
         * EngineOptionValidator.
         */
        val engine by option(
            "--engine", metavar = "ENGINE",
            help = "MT engine: google, amazon, azure, deepl, quarobexAi",
        ).default("").validate(EngineOptionValidator())
        val approve by option(
            "--approve",
            help = "Auto-approve translations",
        ).flag()
        val sourceChanged by option(
            "--source-changed",
            help = "Include phrases with source changed flag",
        ).flag()
        val waitingForReview by option(
            "--waiting-for-review",
            help = "Include phrases with versions waiting for review",
        ).flag()
        val deprecated by option(
            "--deprecated",
            help = "Include deprecated phrases",
            hidden = true,
        ).flag()
        val hidden by option(
            "--hidden",
            help = "Include hidden phrases",
        ).flag()
        /**
         * Has no validator; the empty default is forwarded unchanged.
         */
        val sourceLang by option(
            "--source-lang", metavar = "LOCALE",
            help = "Override source language locale code",
        ).default("")
        val phrases by option(
            "--phrases", metavar = "IDS",
            help = "Comma-separated phrase IDs or 'all' (default)",
        ).default("all")

        /**
         * The argument order differs from the option declaration order: sourceLang is passed after
         * waitingForReview and before deprecated and hidden.
         */
        override fun run() {
            val url = pass["url"]!!
            val config = pass["config"]!!

            TranslatePhrasesCommand(
                url,
                config,
                pass["keyFile"],
                pass["writeKey"],
                pass["readKey"],
                lang,
                engine,
                approve,
                sourceChanged,
                waitingForReview,
                sourceLang,
                deprecated,
                hidden,
                phrases,
                pass["branch"],
            ).translatePhrases()
        }
    }

    /**
     * Takes translation memory options, forwards them to TranslationMemoryCommand, and calls
     * runTranslationMemory.
     */
    class TmSubcommand: CliktCommand("tm") {
        override fun help(context: Context): String = "Apply translation memory (InTM) to phrases for a language"

        val pass by requireObject<Map<String, String?>>()

        val lang by option(
            "--lang", metavar = "LOCALE",
            help = "Target language locale code (e.g., cs, de, fr)",
        ).default("").validate(LanguageValidator())
        val approve by option(
            "--approve",
            help = "Auto-approve translations",
        ).flag()
        /**
         * Not parsed here, so the comma-separated text reaches TranslationMemoryCommand as one
         * string, empty by default.
         */
        val sourceProjects by option(
            "--source-projects", metavar = "IDS",
            help = "Comma-separated connected project IDs to use as TM source",
        ).default("")
        /**
         * Both this flag and sourceProjects are forwarded as given; nothing here checks whether
         * they are used together.
         */
        val allSources by option(
            "--all-sources",
            help = "Use all connected projects as TM source",
        ).flag()
        val externalOnly by option(
            "--external-only",
            help = "Exclude current project from TM",
        ).flag()
        val waitingForReview by option(
            "--waiting-for-review",
            help = "Include phrases with versions waiting for review",
        ).flag()
        val deprecated by option(
            "--deprecated",
            help = "Include deprecated phrases",
            hidden = true,
        ).flag()
        val hidden by option(
            "--hidden",
            help = "Include hidden phrases",
        ).flag()
        val phrases by option(
            "--phrases", metavar = "IDS",
            help = "Comma-separated phrase IDs or 'all'",
        ).default("all")

        /**
         * As in the other subcommands, only url and config are required from the map, while
         * keyFile, writeKey, readKey and branch may arrive as null.
         */
        override fun run() {
            val url = pass["url"]!!
            val config = pass["config"]!!

            TranslationMemoryCommand(
                url,
                config,
                pass["keyFile"],
                pass["writeKey"],
                pass["readKey"],
                lang,
                approve,
                sourceProjects,
                allSources,
                externalOnly,
                waitingForReview,
                deprecated,
                hidden,
                phrases,
                pass["branch"],
            ).runTranslationMemory()
        }
    }
}
