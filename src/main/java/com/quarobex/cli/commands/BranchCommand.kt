/*
 * Defines the branch command group of the command-line tool and its eleven subcommands, each of
 * which turns parsed arguments into a call on a branch operation object. The parent command runs
 * first and fills a shared mutable map with connection settings. Every subcommand reads that same
 * map from the Clikt context under the key default_object before it builds its operation. Create
 * and empty share one operation class. Analyze, conflicts, failures and merge share a base class
 * that maps the --strategy option onto merge flags and builds a MergeBranches request.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.findOrSetObject
import com.github.ajalt.clikt.core.requireObject
import com.github.ajalt.clikt.core.subcommands
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.options.check
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.BranchListImpl
import com.quarobex.cli.commands.impl.BranchMergeImpl
import com.quarobex.cli.commands.impl.CreateBranchCommand
import com.quarobex.cli.commands.impl.DeleteBranchCommand
import com.quarobex.cli.commands.impl.RenameBranchCommand
import com.quarobex.cli.commands.impl.SeparateBranchCommand
import com.quarobex.cli.commands.impl.SetMainBranchCommand
import com.quarobex.cli.models.MergeBranches

/**
 * The five values copied into the shared map in run are provided by the base command, not declared
 * here.
 */
class BranchCommand : AbstractBaseCommand(
    name = "branch",
    help = "Create and merge branches",
) {
    /**
     * findOrSetObject creates the map on first read and stores it in the context, so nested
     * commands that use requireObject with the same key get this same instance; requireObject
     * fails if nothing was set under that key.
     */
    val pass by findOrSetObject("default_object") { mutableMapOf<String, Any?>() }
    /**
     * Clikt calls this before the chosen subcommand's run, which is what lets the subcommands find
     * the values stored here.
     */
    override fun run() {
        // Called first so that whatever the base command does in run happens before its values are
        // copied.
        super.run()
        // Keys written here must match the string keys read by the subcommands; url and config are
        // cast with !! there, so a null stored for either makes any subcommand throw, while
        // keyFile, readKey and writeKey may be null.
        pass["url"] = finalUrl
        pass["config"] = config
        pass["keyFile"] = keyFile
        pass["readKey"] = readKey
        pass["writeKey"] = writeKey
    }

    init {
        // Clikt lists the subcommands in help output in this registration order.
        subcommands(
            CreateCommand(),
            EmptyCommand(),
            ListCommand(),
            AnalyzeCommand(),
            ConflictsCommand(),
            FailuresCommand(),
            MergeCommand(),
            RenameCommand(),
            MainCommand(),
            SeparateCommand(),
            DeleteCommand(),
        )
    }

    class ListCommand : CliktCommand("list") {
        /**
         * Delegated and read on first access inside run, by which time the parent has filled the
         * map.
         */
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        override fun help(context: Context): String {
            return "List all existing branches"
        }

        override fun run() {
            // Connection values are passed as url, config, keyFile, writeKey, readKey; every
            // operation constructor in this file takes them in that order, which differs from the
            // order the parent stores them, though the map is keyed so store order does not
            // matter.
            BranchListImpl(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
            ).listBranches()
        }
    }

    class CreateCommand : CliktCommand("create") {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val sourceBranch by argument("SOURCE", "Source branch to create the new branch from")
        val targetBranch by argument("TARGET", "New branch name")
        /**
         * A flag option is false unless given, so by default async is false.
         */
        val async by option("--async", help = "Do not wait for the server to process the operation").flag()
        override fun help(context: Context): String {
            return "Create a branch from the project"
        }

        override fun run() {
            // The boolean before async is false here and true in EmptyCommand, the only difference
            // between the two commands.
            CreateBranchCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                sourceBranch,
                targetBranch,
                false,
                async,
            ).createBranch()
        }
    }

    class EmptyCommand : CliktCommand("empty") {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val sourceBranch by argument("SOURCE", "Source branch to create the new branch from")
        val targetBranch by argument("TARGET", "New branch name")
        val async by option("--async", help = "Do not wait for the server to process the operation").flag()
        override fun help(context: Context): String {
            return "Create an empty branch from the project"
        }

        override fun run() {
            // Same call as CreateCommand but with true in the boolean slot before async.
            CreateBranchCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                sourceBranch,
                targetBranch,
                true,
                async,
            ).createBranch()
        }
    }

    /**
     * Base for the four merge-related commands. The name is the command word and help is the text
     * returned by help(). The type is passed to BranchMergeImpl and also decides which options are
     * hidden from help, whether the strategy is applied and how the fail flags are set.
     */
    abstract class MergeBasedCommand(name: String, private val help: String, private val type: String) : CliktCommand(name) {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val sourceBranch by argument("SOURCE", "Source branch to merge changes from")
        val targetBranch by argument("TARGET", "Branch to merge changes into")
        val noNewFiles by option("--no-new-files", help = "Do not create new files in the target branch").flag()
        val noNewLangs by option("--no-new-langs", help = "Do not create new languages in the target branch").flag()
        val noNewPhrases by option("--no-new-keys", help = "Do not create new keys in the target branch").flag()
        val deprecateMissing by option(
            "--deprecate-missing",
            help = "Deprecate translations missing in the source branch",
        ).flag()
        val strategy by option(
            "--strategy",
            help = "One of: `skip`, `reference`, `time`, `time-bidi`, `source`, `target`. Default value is `skip`. Please see the documentation for more information.",
            metavar = "STRATEGY",
        ).default(
            "skip",
        ).check {
            // An unknown value fails this check, so Clikt reports a usage error before run is
            // called; the default skip is itself in the list.
            it in listOf("skip", "reference", "time", "time-bidi", "source", "target")
        }
        val conflictsOnly by option(
            "--conflicts-only",
            help = "Process only conflicting translations, skip all others",
        ).flag()
        val skipExisting by option("--skip-existing", help = "Skip all items with existing translations").flag()
        /**
         * Hidden only removes an option from help output, and Clikt still parses it, so
         * --no-fail-on-conflicts given to merge is accepted but has no effect, because the fail
         * arguments are forced to false for merge.
         */
        val noFailOnConflicts by option(
            "--no-fail-on-conflicts",
            help = "Do not fail if there are any conflicts",
            hidden = type == "merge",
        ).flag()
        val noFailOnFailures by option(
            "--no-fail-on-failures",
            help = "Do not fail if there are any failures",
            hidden = type == "merge",
        ).flag()
        /**
         * Listed in help only for merge, but parsed for every type and always put into the
         * request.
         */
        val dontReportConflicts by option(
            "--dont-report-conflicts",
            help = "Do not report conflicts during merge",
            hidden = type != "merge",
        ).flag()
        /**
         * An empty default means no filter; run turns a blank string into null rather than an
         * empty list.
         */
        val langs by option("--langs", help = "Comma-separated list of languages to process; if not specified, all languages are process", metavar = "CS,DE,FR").default("")
        val phrases by option("--keys", help = "Comma-separated list of keys to process; if not specified, all keys are process", metavar = "_aXXX,_aXXX").default("")
        /**
         * Like --dont-report-conflicts, shown only for merge but passed to BranchMergeImpl for
         * every type.
         */
        val async by option(
            "--async",
            help = "Do not wait for the server to process the operation",
            hidden = type != "merge",
        ).flag()
        override fun help(context: Context): String {
            return help
        }

        override fun run() {
            // These start values are the skip settings, which is what failures always sends
            // whatever --strategy says.
            var mergeStrategy = "skip"
            var resolveConflicts = true
            var forceConflicts = false
            var timeBasedBidirectional = false
            // The strategy option is ignored when only listing failures
            if (type != "failures") {
                // Each strategy reduces to four values. For example, time-bidi gives mergeStrategy
                // skip with resolveConflicts, forceConflicts and timeBasedBidirectional all true.
                // Reference is the only case that sets resolveConflicts false, and only target and
                // source change mergeStrategy from skip.
                when (strategy) {
                    "skip" -> {
                        mergeStrategy = "skip"
                        resolveConflicts = true
                        forceConflicts = false
                        timeBasedBidirectional = false
                    }

                    "time" -> {
                        mergeStrategy = "skip"
                        resolveConflicts = true
                        forceConflicts = true
                        timeBasedBidirectional = false
                    }

                    "time-bidi" -> {
                        mergeStrategy = "skip"
                        resolveConflicts = true
                        forceConflicts = true
                        timeBasedBidirectional = true
                    }

                    "target" -> {
                        mergeStrategy = "target"
                        resolveConflicts = true
                        forceConflicts = false
                        timeBasedBidirectional = false
                    }

                    "source" -> {
                        mergeStrategy = "source"
                        resolveConflicts = true
                        forceConflicts = false
                        timeBasedBidirectional = false
                    }

                    "reference" -> {
                        mergeStrategy = "skip"
                        resolveConflicts = false
                        forceConflicts = false
                        timeBasedBidirectional = false
                    }
                }
            }
            // The model holds the wire names: the strategy goes as resolveConflicts, the local
            // resolveConflicts as forceConflicts and the local forceConflicts as timeBasedConflicts.
            val branches = MergeBranches(
                branch1 = sourceBranch,
                branch2 = targetBranch,
                resolveConflicts = mergeStrategy,
                conflictsOnly = conflictsOnly,
                forceConflicts = resolveConflicts,
                timeBasedConflicts = forceConflicts,
                timeBasedBidirectional = timeBasedBidirectional,
                skipExisting = skipExisting,
                createFiles = !noNewFiles,
                createPhrases = !noNewPhrases,
                createLangs = !noNewLangs,
                deprecateMissing = deprecateMissing,
                dontReportConflicts = dontReportConflicts,
                langs = if (langs.isNotBlank()) {
                    // For example --langs "CS, DE" becomes [CS, DE]; an empty segment, such as the
                    // one after a trailing comma, stays in the list as an empty string.
                    langs.split(",").map { it.trim() }
                } else {
                    null
                },
                phrases = if (phrases.isNotBlank()) {
                    // Same parsing as langs, for the --keys option.
                    phrases.split(",").map { it.trim() }
                } else {
                    null
                },
            )
            // Both fail arguments are false for merge whatever the options say. For analysis,
            // conflicts and failures they are true unless the matching flag is set; conflicts with
            // --no-fail-on-failures, for example, passes true then false.
            BranchMergeImpl(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                type,
                !noFailOnConflicts && type != "merge",
                !noFailOnFailures && type != "merge",
                branches,
                async,
            ).runMerge()
        }
    }

    /**
     * The type for analyze is the string analysis rather than the command name, and that string is
     * what BranchMergeImpl receives.
     */
    class AnalyzeCommand : MergeBasedCommand("analyze", "List changes to be applied for branch merging", "analysis")
    class ConflictsCommand : MergeBasedCommand("conflicts", "List all conflicts for branch merging", "conflicts")
    /**
     * Because its type is failures, this command never applies --strategy, though the option is
     * still parsed and checked.
     */
    class FailuresCommand : MergeBasedCommand("failures", "List all failures for branch merging", "failures")
    class MergeCommand : MergeBasedCommand("merge", "Merge changes from source to target branch", "merge")
    class RenameCommand : CliktCommand("rename") {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val branch by argument("BRANCH", "Branch to be renamed")
        val name by argument("NAME", "New name for the branch")
        override fun help(context: Context): String {
            return "Rename the branch to a different name"
        }

        override fun run() {
            // Both positional arguments are required, so Clikt rejects the command before run if
            // either is missing.
            RenameBranchCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                branch,
                name,
            ).execute()
        }
    }

    class MainCommand : CliktCommand("main") {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val branch by argument("BRANCH", "Branch to be promoted to the main branch")
        val name by argument("NAME", "New name for the current main branch")
        override fun help(context: Context): String {
            return "Promote the branch to be the main branch"
        }

        override fun run() {
            // BRANCH is passed before NAME, the new name given to the current main branch, after
            // the five connection values.
            SetMainBranchCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                branch,
                name,
            ).execute()
        }
    }

    class SeparateCommand : CliktCommand("separate") {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val branch by argument("BRANCH", "Branch to be separated")
        override fun help(context: Context): String {
            return "Separate the branch as a standalone project"
        }

        override fun run() {
            // Takes one branch argument after the connection values and calls execute(), the same
            // entry point used by rename and main.
            SeparateBranchCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                branch,
            ).execute()
        }
    }

    class DeleteCommand : CliktCommand("delete") {
        val pass by requireObject<MutableMap<String, Any?>>("default_object")
        val branch by argument("BRANCH", "Branch to be deleted")
        override fun help(context: Context): String {
            return "Delete a branch from the project"
        }

        override fun run() {
            // Same shape as separate: one required branch argument and an execute() call, with no
            // confirmation step in this command.
            DeleteBranchCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                branch,
            ).execute()
        }
    }
}
