/*
 * Defines the file command group. The parent command copies its connection settings into a shared
 * map. The list, rename and delete subcommands read that map and hand the values to FileListImpl
 * or FileActionCommand. The map is shared through context data under "default_object". Clikt runs
 * the parent's run() before a subcommand's, so the map is filled before any subcommand reads it.
 */
package com.quarobex.cli.commands

import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.requireObject
import com.github.ajalt.clikt.core.subcommands
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.quarobex.cli.commands.impl.FileListImpl
import com.quarobex.cli.commands.impl.FileActionCommand

class FileCommand : AbstractBaseCommand(
    showBranch = true,
    name = "file",
    help = "Manage files on Quarobex"
) {

    /**
     * The map is written under "default_object", the same key each subcommand passes to
     * requireObject, so changing one key without the others breaks the lookup.
     */
    val pass: MutableMap<String, Any?> by MutableMapDelegate("default_object")

    init {
        subcommands(ListCommand(), RenameCommand(), DeleteCommand())
    }

    override fun run() {
        super.run()
        // Every subcommand casts url and config to a non-null String, so a null here makes those
        // casts throw; the other four values may be null.
        pass["url"] = finalUrl
        pass["config"] = config
        pass["keyFile"] = keyFile
        pass["readKey"] = readKey
        pass["writeKey"] = writeKey
        pass["branch"] = branch
    }

    class ListCommand : CliktCommand("list") {

        /**
         * requireObject finds the parent's map in the context chain and fails if nothing is stored
         * under the key.
         */
        val pass: MutableMap<String, Any?> by requireObject("default_object")

        override fun help(context: Context): String {
            return "List all existing files on Quarobex"
        }

        override fun run() {
            val serverUrl = pass["url"] as String
            val config = pass["config"] as String
            // The arguments pass writeKey before readKey, which is the reverse of the order they
            // are stored in pass.
            FileListImpl(serverUrl, config, pass["keyFile"] as String?, pass["writeKey"] as String?, pass["readKey"] as String?, pass["branch"] as String?).listFiles()
        }

    }

    class DeleteCommand : CliktCommand("delete") {

        val pass: MutableMap<String, Any?> by requireObject("default_object")
        val file by argument("FILE-ID", "File ID returned by the 'file list' command")

        override fun help(context: Context): String {
            return "Delete file and its data (irreversible operation)"
        }

        override fun run() {
            val serverUrl = pass["url"] as String
            val config = pass["config"] as String
            // Delete goes through FileActionCommand with the delete endpoint and the file ID, and
            // passes no extra headers.
            FileActionCommand(serverUrl, config, pass["keyFile"] as String?, pass["writeKey"] as String?, pass["readKey"] as String?, "/v2/files/delete", file, branch = pass["branch"] as String?).execute()
        }

    }

    class RenameCommand : CliktCommand("rename") {

        val pass: MutableMap<String, Any?> by requireObject("default_object")
        val file by argument("FILE-ID", "File ID returned by the 'file list' command")
        /**
         * An empty default means no change; only non-blank values become request headers.
         */
        val path by option("-p", "--path", help = "New path. Don't specify if you don't want to change.").default("")
        val name by option("-f", "--file", help = "New filename. Don't specify if you don't want to change.").default("")

        override fun help(context: Context): String {
            return "Rename file on Quarobex"
        }

        override fun run() {
            // Only non-blank options add headers. For example, -p docs alone sends just
            // X-Quarobex-Path: docs, and with neither option the map stays empty.
            val headers = mutableMapOf<String, String>()
            if (!path.isBlank()) {
                headers["X-Quarobex-Path"] = path
            }
            if (!name.isBlank()) {
                headers["X-Quarobex-Name"] = name
            }
            val serverUrl = pass["url"] as String
            val config = pass["config"] as String
            // This follows the same path as delete, but uses the rename endpoint and the headers
            // built above.
            FileActionCommand(serverUrl, config, pass["keyFile"] as String?, pass["writeKey"] as String?, pass["readKey"] as String?, "/v2/files/rename", file, headers, branch = pass["branch"] as String?).execute()
        }

    }

}
