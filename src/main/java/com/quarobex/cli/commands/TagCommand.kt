/*
 * Defines the "tag" command group for managing release tags and its six subcommands: publish,
 * delete, rename, promote, list and merge. The parent TagCommand stores connection settings in its
 * `pass` map, and each subcommand reads them back through its own `pass` delegate built with the
 * same "default_object" name. Clikt runs the parent's run before the chosen subcommand's run, so
 * the settings are written before any subcommand reads them. Each subcommand then builds a
 * PublishTagCommand, ListTagsCommand or MergeTagsCommand from those settings plus its own
 * arguments and calls that object's single action method.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.subcommands
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.multiple
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.unique
import com.github.ajalt.clikt.parameters.options.validate
import com.quarobex.cli.commands.impl.ListTagsCommand
import com.quarobex.cli.commands.impl.MergeTagsCommand
import com.quarobex.cli.commands.impl.PublishTagCommand
import com.quarobex.cli.models.MergeConfig

/**
 * Parent command of the tag group; showBranch is passed as true, so the base class is set up with
 * branch handling for every tag subcommand.
 */
class TagCommand : AbstractBaseCommand(
    showBranch = true,
    name = "tag",
    help = "Manage release tags"
) {
    /**
     * Shared map that the subcommands read; every key written in run below is one that at least
     * one subcommand reads back.
     */
    val pass by HeadersMapDelegate("default_object")

    /**
     * Copies the resolved base-class settings into `pass` under fixed string keys; the subcommands
     * must use exactly these key names.
     */
    override fun run() {
        // Runs the base class logic first, so the fields copied below are read only after it has
        // finished.
        super.run()
        pass["url"] = this.finalUrl
        pass["config"] = this.config
        pass["keyFile"] = this.keyFile
        pass["readKey"] = this.readKey
        pass["writeKey"] = this.writeKey
        pass["branch"] = this.branch
    }

    /**
     * Registers the subcommands; Clikt picks one by its name, e.g. "tag publish v1" runs
     * PublishCommand with TAG = "v1".
     */
    init {
        subcommands(
            PublishCommand(), RenameCommand(), PromoteCommand(),
            MergeCommand(), ListCommand(), DeleteCommand()
        )
    }

// Publish

    open class ActionCommand(val name: String, val actionUrl: String, private val help: String) : CliktCommand(name = name) {
        /**
         * Reads the entries stored by TagCommand.run; url and config are cast with `!!`, so a
         * missing or non-String entry throws, while keyFile, writeKey, readKey and branch may be
         * null.
         */
        val pass by RequiredMapDelegate("default_object")
        val tag by argument(name = "TAG", help = "Tag name")
        /**
         * A flag that is false unless --sync is given; only ActionCommand subclasses expose it.
         */
        val sync by option(
            "--sync",
            help = "Perform the operation synchronously. By default, the operation is performed asynchronously."
        ).flag(default = false)

        override fun help(context: Context): String {
            return help
        }

        /**
         * Sends the tag to actionUrl with no target, passing null where ParamActionCommand passes
         * its target, and forwards the sync flag; the argument order must match
         * PublishTagCommand's constructor, with writeKey before readKey.
         */
        override fun run() {
            PublishTagCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                actionUrl,
                tag,
                null,
                sync,
                pass["branch"] as String?
            ).publish()
        }
    }

    /**
     * Publish and delete differ only in name, endpoint path and help text; everything else comes
     * from ActionCommand.
     */
    class PublishCommand : ActionCommand(
        name = "publish",
        actionUrl = "/v2/tags/create",
        help = "Publish the current translations under the release tag"
    )

// Delete

    class DeleteCommand : ActionCommand(
        name = "delete",
        actionUrl = "/v2/tags/delete",
        help = "Delete release tag and corresponding data"
    )

// Promote & rename

    open class ParamActionCommand(
        val name: String, targetName: String, targetHelp: String,
        val actionUrl: String, private val help: String
    ) : CliktCommand(name = name) {
        /**
         * Same entries as in ActionCommand; url and config must be present Strings or the `!!`
         * casts throw.
         */
        val pass by OptionsMapDelegate("default_object")
        val tag by argument(name = "TAG", help = "Tag name")
        /**
         * Second positional argument; its display name and help differ per subclass, e.g. TARGET
         * for promote and NEW-NAME for rename.
         */
        val target by argument(name = targetName, help = targetHelp)

        override fun help(context: Context): String {
            return help
        }

        /**
         * Like ActionCommand.run, but passes the second argument as the target and always passes
         * false for sync, because these commands have no --sync option.
         */
        override fun run() {
            PublishTagCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                actionUrl,
                tag,
                target,
                false,
                pass["branch"] as String?
            ).publish()
        }
    }

    /**
     * "tag promote A B" sends tag A with target B to /v2/tags/promote.
     */
    class PromoteCommand : ParamActionCommand(
        name = "promote",
        targetName = "TARGET",
        targetHelp = "Target tag",
        actionUrl = "/v2/tags/promote",
        help = "Promote tag to another"
    )

    /**
     * "tag rename A B" sends tag A with new name B to /v2/tags/rename.
     */
    class RenameCommand : ParamActionCommand(
        name = "rename",
        targetName = "NEW-NAME",
        targetHelp = "New name",
        actionUrl = "/v2/tags/rename",
        help = "Rename release tag"
    )

// List

    class ListCommand : CliktCommand(name = "list") {
        /**
         * Reads the shared connection entries; no tag argument is needed for listing.
         */
        val pass by ConfigMapDelegate("default_object")

        override fun help(context: Context): String {
            return "List all existing named tags"
        }

        /**
         * Passes only the connection settings and branch; unlike the other subcommands, there is
         * no endpoint or tag.
         */
        override fun run() {
            ListTagsCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                pass["branch"] as String?
            ).listTags()
        }
    }

// Merge

    class MergeCommand : CliktCommand(name = "merge") {
        /**
         * Reads the shared connection entries; all merge-specific settings come from the options
         * and arguments below.
         */
        val pass by ArgumentMapDelegate("default_object")
        /**
         * Defaults to "missing" when --mode is absent; the given value is checked by
         * MergeModeValidator.
         */
        val mode by option(
            "--mode", metavar = "MODE",
            help = "Merge mode; allowed values: none, missing (default), update, overwrite"
        ).default("missing").validate(MergeModeValidator())

        val noArrayChecks by option(
                "--no-arrays-checks",
                help = "Merge string arrays even if the merged item doesn't have the same number of elements as the target tag's source language item"
        ).flag(default = false)
        val differentSources by option(
                "--different-sources",
                help = "By default, only items with the same source language content for both source and target tag are merged; " +
                "with this option you can disable this behavior"
        ).flag(default = false)
        val addKeys by option(
            "--add-keys",
            help = "Add string keys missing in the target tag but existing in the source tag"
        ).flag(default = false)
        val renameKeys by option(
            "--rename-keys",
            help = "Rename string keys that were renamed in the source tag"
        ).flag(default = false)
        val removeKeys by option(
            "--remove-keys",
            help = "Remove string keys not existing in the source tag"
        ).flag(default = false)
        /**
         * Repeatable option; multiple().unique() yields a Set, so duplicates collapse, and it is
         * empty when --file is not given.
         */
        val files by option(
            "--file", metavar = "FILE",
            help = "File to merge (e.g., path1/path2/file.json); can be used multiple times to specify more files; if not present, all files are merged"
        ).multiple().unique()
        val keys by option(
            "--key", metavar = "KEY",
            help = "Key to merge; can be used multiple times to specify more keys; if not present, all keys are merged"
        ).multiple().unique()
        /**
         * Used to split structured keys, e.g. with "." the key "a.b" has two levels.
         */
        val keySeparator by option(
            "--key-level-separator", metavar = "STRING",
            help = "String used as separator for structured keys; default: '.'"
        ).default(".")
        val removeUnlistedKeys by option(
            "--remove-unlisted-keys",
            help = "Remove keys not listed using the `--key` option"
        ).flag(default = false)
        val dontUseKeyPrefix by option(
                "--no-key-prefix",
                help = "Don't use `p:` and `a:` for prefixing plurals and string arrays for the `--key` option"
        ).flag(default = false)
        val updateProject by option(
            "--update-project",
            help = "Use project information from the source tag; default: keep information from the target tag"
        ).flag(default = false)
        val updateMeta by option(
            "--update-meta",
            help = "Update meta information for string keys; meta information stores additional data for arrays and plurals"
        ).flag(default = false)
        val updateLanguages by option(
            "--update-languages",
            help = "Change publish/hidden state for languages using information from the source tag"
        ).flag(default = false)
        val addLanguages by option(
            "--add-languages",
            help = "Add languages missing in the target tag but existing in the source tag"
        ).flag(default = false)
        /**
         * When --languages is absent, this holds the literal string "__NULL__", not null, and that
         * string is passed into MergeConfig as it is.
         */
        val languages by option(
            "--languages", metavar = "LANGS",
            help = "Comma-separated list of languages to merge; if not present, all languages in the target tag are merged"
        ).default("__NULL__")
        val removeUnlistedLanguages by option(
            "--remove-unlisted-languages",
            help = "Remove languages not listed in the `--languages` option"
        ).flag(default = false)
        val removeMissingLanguages by option(
            "--remove-missing-languages",
            help = "Remove languages missing in the source tag"
        ).flag(default = false)
        /**
         * Like --languages, both publish and unpublish options default to the literal string
         * "__NULL__" when absent.
         */
        val publishLanguages by option(
            "--publish-languages", metavar = "LANGS",
            help = "Comma-separated list of languages to change state to published (and not hidden)"
        ).default("__NULL__")
        val unpublishLanguages by option(
            "--unpublish-languages", metavar = "LANGS",
            help = "Comma-separated list of languages to change state to unpublished"
        ).default("__NULL__")

        /**
         * Three required positional arguments in the order SOURCE_TAG TARGET_TAG OUTPUT_TAG, e.g.
         * "tag merge dev main release" merges dev into main and writes the result as release.
         */
        val sourceTag by argument("SOURCE_TAG", help = "Source tag name")
        val targetTag by argument("TARGET_TAG", help = "Target tag name")
        val outputTag by argument("OUTPUT_TAG", help = "Output tag name")

        override fun help(context: Context): String {
            return "Merge tags; allows for updating content, languages and keys in existing tags"
        }

        /**
         * Collects every option and argument into a MergeConfig, then runs the merge with the
         * shared connection settings.
         */
        override fun run() {
            // Arguments are positional, so their order must match MergeConfig's constructor; keys
            // comes before files and renameKeys is last, unlike the order in which the options are
            // declared.
            val mergeConfig = MergeConfig(
                sourceTag, targetTag, outputTag, mode,
                noArrayChecks, differentSources, addKeys, removeKeys, keys, files, keySeparator,
                removeUnlistedKeys, dontUseKeyPrefix, updateProject, updateMeta,
                updateLanguages, addLanguages, languages, removeUnlistedLanguages,
                removeMissingLanguages, publishLanguages, unpublishLanguages, renameKeys
            )

            // The url and config `!!` casts throw if TagCommand.run did not store them as Strings.
            MergeTagsCommand(
                pass["url"]!! as String,
                pass["config"]!! as String,
                pass["keyFile"] as String?,
                pass["writeKey"] as String?,
                pass["readKey"] as String?,
                mergeConfig,
                pass["branch"] as String?
            ).mergeTags()
        }
    }
}
